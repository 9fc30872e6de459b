// Starts the stand-ins of stubs/ for the outside servers; none of them is the real server.
package stubs;

import java.nio.file.Path;

/**
 * Starts every stand-in for the outside servers the back end calls, each on loopback only.
 * These are not the real servers: see README, "Stand-ins".
 */
public class Stubs {

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/data");
        MilvusStandIn.start(19530);
        SignInStandIn.start(8180, data);
        OpenAiStandIn.start(8181);
        VectorStandIn.start(8182, data);
        EmpresaStandIn.start(8183, data);
        System.out.println("stand-ins up");
        Thread.currentThread().join();
    }
}
