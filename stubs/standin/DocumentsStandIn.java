// Stand-in for the documents archive API that MU_173_01 calls (https://documents.example/ddm): an
// HTTPS server that logs a user of an application in, handing out a passport, and finds the
// archived documents whose keywords hold every word of the searched text. stubs/hosts points the
// host name at 127.0.0.4; its certificate is in stubs/tls.p12, which the callers take as trust store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsStandIn {

    public static final String HOST = "127.0.0.4";
    public static final int PORT = 443;
    public static final String KEY_STORE = "stubs/tls.p12";

    private static final String API = "/ddm/host/svc/v1";

    /**
     * The archived documents: file name and keywords (year, number, type and customer of an invoice).
     */
    private static final String[][] DOCUMENTS = {
            {"FT-2024-15-C001.pdf", "24 15 FT C001"},
            {"FT-2024-16-C001.pdf", "24 16 FT C001"},
            {"NC-2023-3-C002.pdf", "23 3 NC C002"},
    };

    private static final Set<String> PASSPORTS = ConcurrentHashMap.newKeySet();

    public static HttpsServer start(String host, int port, String keyStore) throws Exception {
        HttpsServer server = StandInHttp.https(host, port, keyStore);
        server.createContext(API + "/security/rest/login", DocumentsStandIn::login);
        server.createContext(API + "/Documents/rest/Find", DocumentsStandIn::find);
        server.start();
        return server;
    }

    /**
     * A user with a password and an application gets a new passport.
     */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHttp.query(exchange);
        JSONObject body = new JSONObject();
        if (query.getOrDefault("username", "").isBlank() || query.getOrDefault("password", "").isBlank()
                || query.getOrDefault("applicationName", "").isBlank()) {
            body.put("HasFailed", true).put("Message", "Username, password and application are required");
        } else {
            String passport = UUID.randomUUID().toString();
            PASSPORTS.add(passport);
            body.put("HasFailed", false).put("Result", new JSONObject().put("Passport", passport));
        }
        StandInHttp.answer(exchange, 200, body);
    }

    /**
     * The documents whose keywords hold every word of text, one page of them (pageIndex, pageSize),
     * and how many they are.
     */
    private static void find(HttpExchange exchange) throws IOException {
        String passport = exchange.getRequestHeaders().getFirst("x-plain-passport");
        if (passport == null || !PASSPORTS.contains(passport)
                || exchange.getRequestHeaders().getFirst("x-plain-application") == null) {
            StandInHttp.answer(exchange, 200, new JSONObject().put("HasFailed", true).put("Message", "Not logged in"));
            return;
        }
        Map<String, String> query = StandInHttp.query(exchange);
        List<String> words = Arrays.asList(query.getOrDefault("text", "").toUpperCase().trim().split("\\s+"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < DOCUMENTS.length; i++) {
            if (Arrays.asList(DOCUMENTS[i][1].toUpperCase().split(" ")).containsAll(words)) {
                found.add(new JSONObject()
                        .put("Id", i + 1)
                        .put("Name", DOCUMENTS[i][0])
                        .put("OpenUrl", "https://" + exchange.getRequestHeaders().getFirst("Host") + API
                                + "/Documents/rest/Open?id=" + (i + 1)));
            }
        }
        int size = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        int from = Math.min(found.size(), Integer.parseInt(query.getOrDefault("pageIndex", "0")) * size);
        StandInHttp.answer(exchange, 200, new JSONObject()
                .put("HasFailed", false)
                .put("VirtualCount", found.size())
                .put("Result", new JSONArray(found.subList(from, Math.min(found.size(), from + size)))));
    }

    /**
     * Arguments: host, port and key store to serve with.
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : HOST;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(host, port, args.length > 2 ? args[2] : KEY_STORE);
        System.out.println("Documents API stand-in on https://" + host + ":" + port + "/ddm");
    }
}
