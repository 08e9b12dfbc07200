// Stand-in for the OpenAI completions API (POST /v1/completions of api.openai.com) that the virtual
// coach calls: an HTTPS server on 127.0.0.8:443 whose answer is computed from the prompt it
// receives, fixed-form RPG that displays the last request of the prompt. A request without a key
// is refused with 401. api.openai.com reaches it through stubs/hosts; it serves the key pair of
// stubs/standin/openai.p12 (password changeit), whose certificate stubs/tls.p12 trusts.
//
//   java standin.CompletionsStandIn [port, 443 by default]
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;

public class CompletionsStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String REQUEST_START = "Request: \"\"\"";
    public static final String HOST = "127.0.0.8";
    public static final String KEY_STORE = "stubs/standin/openai.p12";

    public static HttpsServer start(int port) throws Exception {
        HttpsServer server = StandInHttp.https(HOST, port, KEY_STORE);
        server.createContext("/v1/completions", CompletionsStandIn::complete);
        server.start();
        return server;
    }

    private static void complete(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        ObjectNode answer = MAPPER.createObjectNode();
        int status = 200;
        if (!authorization.startsWith("Bearer ") || authorization.substring(7).isBlank() || authorization.equals("Bearer null")) {
            status = 401;
            answer.putObject("error").put("message", "You didn't provide an API key.").put("type", "invalid_request_error");
        } else {
            JsonNode request = MAPPER.readTree(exchange.getRequestBody());
            String prompt = request.path("prompt").asText();
            int start = prompt.lastIndexOf(REQUEST_START) + REQUEST_START.length();
            String wanted = prompt.substring(start, Math.max(start, prompt.indexOf("\"\"\"", start))).replace("'", "''");
            String text = "\n     D MSG             S             50    INZ('" + (wanted.length() > 36 ? wanted.substring(0, 36) : wanted)
                    + "')\n     C     MSG           DSPLY\n";
            answer.put("id", "cmpl-standin").put("object", "text_completion").put("model", request.path("model").asText());
            answer.putArray("choices").addObject().put("text", text).put("index", 0).put("finish_reason", "stop");
            int promptTokens = prompt.split("\\s+").length;
            int completionTokens = text.trim().split("\\s+").length;
            answer.putObject("usage").put("prompt_tokens", promptTokens).put("completion_tokens", completionTokens)
                    .put("total_tokens", promptTokens + completionTokens);
        }
        StandInHttp.answer(exchange, status, answer);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Completions stand-in listening");
    }
}
