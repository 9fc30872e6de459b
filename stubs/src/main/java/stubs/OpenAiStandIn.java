// Stand-in for the OpenAI-compatible API (chat completions and embeddings). No language model is
// behind it: replies are worked out from the request text by fixed rules. It is a stand-in for
// tests, not the real API.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OpenAiStandIn {

    /** The yes/no prompt of BaseServiceImpl.transicion. */
    private static final Pattern TRANSICION = Pattern.compile(
            "frase o pregunta: '(.*)' tiene sinonimo de las palabras o contiene las siguientes palabras: (.*?)"
                    + " si es asi responde con 'true'", Pattern.DOTALL);
    /** The reformulation prompt of BaseServiceImpl.consultaMilvus. */
    private static final String NUEVA = "nueva pregunta del usuario: ";
    private static final String DADO = "Dado un historial";
    /** Question markers of the answer prompts (BaseServiceImpl, ClienteServiceImp). */
    private static final String PREGUNTA_USUARIO = "pregunta del usuario: '";
    private static final String PREGUNTA = "pregunta: ";

    private OpenAiStandIn() {
    }

    public static void start(int port) throws Exception {
        Http.serve(port, ex -> {
            String path = ex.getRequestURI().getPath();
            if (Http.is(ex, "POST") && path.equals("/v1/chat/completions")) {
                return chat(Http.JSON.readTree(Http.body(ex)));
            }
            if (Http.is(ex, "POST") && path.equals("/v1/embeddings")) {
                return embeddings(Http.JSON.readTree(Http.body(ex)));
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- chat

    private static Http.Reply chat(JsonNode req) {
        JsonNode messages = req.path("messages");
        if (!messages.isArray() || messages.isEmpty()) {
            return new Http.Reply(400, Map.of("error", Map.of("message", "messages is required")));
        }
        int last = messages.size() - 1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ("user".equals(messages.get(i).path("role").asText())) {
                last = i;
                break;
            }
        }
        String reply = answer(messages, last);

        int promptWords = 0;
        for (JsonNode m : messages) {
            promptWords += countWords(m.path("content").asText());
        }
        int replyWords = countWords(reply);

        Map<String, Object> message = new LinkedHashMap<>();
        message.put("role", "assistant");
        message.put("content", reply);
        Map<String, Object> choice = new LinkedHashMap<>();
        choice.put("index", 0);
        choice.put("message", message);
        choice.put("finish_reason", "stop");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", "chatcmpl-" + Integer.toHexString(messages.toString().hashCode()));
        out.put("object", "chat.completion");
        out.put("created", System.currentTimeMillis() / 1000);
        out.put("model", req.path("model").asText());
        out.put("choices", List.of(choice));
        out.put("usage", usage(promptWords, replyWords));
        return new Http.Reply(200, out);
    }

    /** The reply to the message at index last, in the light of the whole conversation. */
    static String answer(JsonNode messages, int last) {
        String text = messages.get(last).path("content").asText();

        Matcher t = TRANSICION.matcher(text);
        if (t.find()) {
            return String.valueOf(mentions(t.group(1), t.group(2)));
        }

        int nueva = text.lastIndexOf(NUEVA);
        if (nueva >= 0) {
            int end = text.indexOf(DADO, nueva);
            if (end >= 0) {
                return text.substring(nueva + NUEVA.length(), end).trim();
            }
        }

        // The question, and what stands before it in the same message (context).
        String question;
        String before;
        int p = text.lastIndexOf(PREGUNTA_USUARIO);
        if (p >= 0) {
            int end = text.indexOf("?'", p);
            question = text.substring(p + PREGUNTA_USUARIO.length(), end < 0 ? text.length() : end);
            before = text.substring(0, p);
        } else if ((p = text.lastIndexOf(PREGUNTA)) >= 0) {
            question = text.substring(p + PREGUNTA.length());
            before = text.substring(0, p);
        } else {
            question = text;
            before = "";
        }
        question = question.trim();

        // Context: the user messages (system prompts and earlier replies left out), split into
        // lines, with each client entry of a portfolio context on its own; question lines skipped.
        List<String> segments = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            JsonNode m = messages.get(i);
            if (!"user".equals(m.path("role").asText())) {
                continue;
            }
            String content = i == last ? before : m.path("content").asText();
            for (String line : content.split("\\R|(?=; Cliente:)")) {
                String s = line.trim();
                if (!s.isEmpty() && !s.contains(PREGUNTA_USUARIO) && !s.startsWith(PREGUNTA)) {
                    segments.add(s);
                }
            }
        }

        Set<String> wanted = Http.words(question);
        String best = null;
        int bestScore = 0;
        for (String s : segments) {
            int score = Http.overlap(wanted, s);
            if (score > bestScore) {
                best = s;
                bestScore = score;
            }
        }
        return "Respuesta a " + question + ": " + (best == null ? "sin información en el contexto" : best);
    }

    /**
     * True when the phrase holds one of the listed entries. Entries are separated by commas or by
     * the word "o"; an entry counts when all of its content words (Http.words, which leaves out
     * "de", "un", "producto", ...) stand in the phrase as whole words.
     */
    static boolean mentions(String phrase, String list) {
        Set<String> have = Http.words(phrase);
        for (String entry : list.split(",|\\s+o\\s+")) {
            Set<String> need = Http.words(entry);
            if (!need.isEmpty() && have.containsAll(need)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- embeddings

    private static Http.Reply embeddings(JsonNode req) {
        JsonNode input = req.path("input");
        StringBuilder text = new StringBuilder();
        if (input.isArray()) {
            input.forEach(n -> text.append(n.asText()).append(' '));
        } else {
            text.append(input.asText());
        }
        int dims = req.path("dimensions").asInt(1536);
        if (dims <= 0) {
            return new Http.Reply(400, Map.of("error", Map.of("message", "dimensions must be positive")));
        }

        // Each lowercased, accent-free word adds 1 to the bucket its hash picks; then L2-normalised.
        double[] v = new double[dims];
        String[] words = Http.norm(text.toString()).split("[^a-z0-9]+");
        int count = 0;
        for (String w : words) {
            if (!w.isEmpty()) {
                v[Math.floorMod(w.hashCode(), dims)] += 1;
                count++;
            }
        }
        double norm = 0;
        for (double x : v) {
            norm += x * x;
        }
        norm = Math.sqrt(norm);
        List<Double> embedding = new ArrayList<>(dims);
        for (double x : v) {
            embedding.add(norm == 0 ? 0.0 : x / norm);
        }

        Map<String, Object> item = new LinkedHashMap<>();
        item.put("object", "embedding");
        item.put("index", 0);
        item.put("embedding", embedding);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("object", "list");
        out.put("data", List.of(item));
        out.put("model", req.path("model").asText());
        out.put("usage", Map.of("prompt_tokens", count, "total_tokens", count));
        return new Http.Reply(200, out);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> usage(int prompt, int completion) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("prompt_tokens", prompt);
        u.put("completion_tokens", completion);
        u.put("total_tokens", prompt + completion);
        return u;
    }

    private static int countWords(String s) {
        String t = s.trim();
        return t.isEmpty() ? 0 : t.split("\\s+").length;
    }
}
