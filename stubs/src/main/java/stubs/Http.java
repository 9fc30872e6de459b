// Shared plumbing for the stand-ins of the outside HTTP servers (sign-in server, OpenAI-compatible
// API, vector service, company APIs). It is part of the stand-ins, not of any real server.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

final class Http {

    static final ObjectMapper JSON = new ObjectMapper();

    /** A reply: status code and a body that Jackson writes as JSON. */
    record Reply(int status, Object body) {
    }

    /** Works out the reply for one request; null means no such route (404). */
    interface Handler {
        Reply handle(HttpExchange ex) throws Exception;
    }

    private Http() {
    }

    /** Starts a server on 127.0.0.1 only, with one handler for every path. Does not block. */
    static void serve(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            Reply reply;
            try {
                reply = handler.handle(ex);
                if (reply == null) {
                    reply = new Reply(404, Map.of("error", "not found: " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()));
                }
            } catch (Exception e) {
                reply = new Reply(500, Map.of("error", String.valueOf(e)));
            }
            byte[] out = JSON.writeValueAsBytes(reply.body());
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    static JsonNode readJson(Path file) throws IOException {
        return JSON.readTree(file.toFile());
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean is(HttpExchange ex, String method) {
        return ex.getRequestMethod().equalsIgnoreCase(method);
    }

    /** application/x-www-form-urlencoded body to a map (last value wins). */
    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Query parameters, each value decoded by {@link #decode}. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** Path segments after the leading '/', each decoded by {@link #decode} (so %2F stays inside its segment). */
    static List<String> segments(HttpExchange ex) {
        List<String> out = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                out.add(decode(s));
            }
        }
        return out;
    }

    /** Percent-decodes once, as an HTTP server does, leaving stray '%' and '+' as they are. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Lowercase without accents. */
    static String norm(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD);
        return n.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
    }

    /** Common Spanish words that carry no meaning for matching. */
    private static final Set<String> STOP = Set.of(
            "que", "los", "las", "una", "uno", "unos", "unas", "del", "para", "por", "con", "como",
            "cual", "cuales", "cuando", "cuanto", "cuanta", "cuantos", "cuantas", "donde", "sus", "son",
            "esta", "este", "esto", "estos", "estas", "hay", "sobre", "tiene", "tienen", "entre", "sin",
            "mas", "muy", "pero", "porque", "cada", "ser", "dame", "quiero", "saber", "necesito",
            "informacion", "producto", "productos", "prodcuto", "prodcutos");

    /**
     * Content words of a text: accent- and case-insensitive, split on anything not a letter or
     * digit, dropping stop words and words shorter than 3 letters (unless they hold a digit), and
     * a plural 's' on longer words.
     */
    static Set<String> words(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String w : norm(text).split("[^a-z0-9]+")) {
            if (w.isEmpty() || STOP.contains(w) || (w.length() < 3 && !w.matches(".*\\d.*"))) {
                continue;
            }
            if (w.length() > 4 && w.endsWith("s")) {
                w = w.substring(0, w.length() - 1);
            }
            out.add(w);
        }
        return out;
    }

    /** How many of the given words stand in the text. */
    static int overlap(Set<String> wanted, String text) {
        Set<String> have = words(text);
        int n = 0;
        for (String w : wanted) {
            if (have.contains(w)) {
                n++;
            }
        }
        return n;
    }
}
