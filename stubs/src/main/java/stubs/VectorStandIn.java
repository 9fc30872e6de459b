// Stand-in for the company's Python vector-search service: finds the document section or the
// product codes of a division that share the most words with the question, using
// data/vector.json. It is a stand-in for tests, not the real service (no vectors involved).
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VectorStandIn {

    private static final int MAX_CODES = 5;

    private VectorStandIn() {
    }

    public static void start(int port, Path data) throws Exception {
        JsonNode config = Http.readJson(data.resolve("vector.json"));
        Http.serve(port, ex -> {
            if (!Http.is(ex, "POST")) {
                return null;
            }
            Map<String, String> form = Http.form(Http.body(ex));
            String pregunta = form.getOrDefault("pregunta", "");
            switch (ex.getRequestURI().getPath()) {
                case "/pregunta_milvus_maquinaria":
                    return new Http.Reply(200, section(config, "MAQUINARIA", pregunta));
                case "/pregunta_milvus_quimicos":
                    return new Http.Reply(200, section(config, "QUIMICOS", pregunta));
                case "/pregunta_milvus_inventario":
                    return new Http.Reply(200, Map.of("contenido",
                            codes(config, form.getOrDefault("tipo", ""), pregunta)));
                default:
                    return null;
            }
        });
    }

    /** The section of the division sharing the most words with the question (first one on ties). */
    private static Map<String, String> section(JsonNode config, String division, String pregunta) {
        Set<String> wanted = Http.words(pregunta);
        JsonNode best = null;
        int bestScore = 0;
        for (JsonNode s : config.path("secciones")) {
            if (!sameDivision(s.path("division").asText(), division)) {
                continue;
            }
            int score = Http.overlap(wanted, s.path("documento").asText() + " " + s.path("texto").asText());
            if (score > bestScore) {
                best = s;
                bestScore = score;
            }
        }
        return best == null
                ? Map.of("contenido", "", "documento", "")
                : Map.of("contenido", best.path("texto").asText(), "documento", best.path("documento").asText());
    }

    /** Codes of the division's products whose description or code shares words with the question, best first. */
    private static List<String> codes(JsonNode config, String tipo, String pregunta) {
        record Hit(String code, int score) {
        }
        Set<String> wanted = Http.words(pregunta);
        List<Hit> hits = new ArrayList<>();
        for (JsonNode p : config.path("productos")) {
            if (sameDivision(p.path("division").asText(), tipo)) {
                int score = Http.overlap(wanted, p.path("descripcion").asText() + " " + p.path("codigo").asText());
                if (score > 0) {
                    hits.add(new Hit(p.path("codigo").asText(), score));
                }
            }
        }
        hits.sort(Comparator.comparingInt(h -> -h.score())); // stable: file order on ties
        List<String> out = new ArrayList<>();
        for (Hit h : hits.subList(0, Math.min(MAX_CODES, hits.size()))) {
            out.add(h.code());
        }
        return out;
    }

    private static boolean sameDivision(String a, String b) {
        return Http.norm(a).trim().equals(Http.norm(b).trim());
    }
}
