// Stand-in for the documents archive API that MU_173_01 calls (https://documents.example/ddm): an
// HTTPS server that logs a user of an application in, handing out a passport, and finds the
// archived documents whose keywords hold every word of the searched text. stubs/hosts points the
// host name at 127.0.0.4; its certificate is in stubs/tls.p12, which the callers take as trust store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsStandIn {

    public static final String HOST = "127.0.0.4";
    public static final int PORT = 443;
    public static final String KEY_STORE = "stubs/tls.p12";
    public static final String KEY_STORE_PASSWORD = "changeit";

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
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(API + "/security/rest/login", DocumentsStandIn::login);
        server.createContext(API + "/Documents/rest/Find", DocumentsStandIn::find);
        server.start();
        return server;
    }

    /**
     * A user with a password and an application gets a new passport.
     */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JSONObject body = new JSONObject();
        if (query.getOrDefault("username", "").isBlank() || query.getOrDefault("password", "").isBlank()
                || query.getOrDefault("applicationName", "").isBlank()) {
            body.put("HasFailed", true).put("Message", "Username, password and application are required");
        } else {
            String passport = UUID.randomUUID().toString();
            PASSPORTS.add(passport);
            body.put("HasFailed", false).put("Result", new JSONObject().put("Passport", passport));
        }
        answer(exchange, body);
    }

    /**
     * The documents whose keywords hold every word of text, one page of them (pageIndex, pageSize),
     * and how many they are.
     */
    private static void find(HttpExchange exchange) throws IOException {
        String passport = exchange.getRequestHeaders().getFirst("x-plain-passport");
        if (passport == null || !PASSPORTS.contains(passport)
                || exchange.getRequestHeaders().getFirst("x-plain-application") == null) {
            answer(exchange, new JSONObject().put("HasFailed", true).put("Message", "Not logged in"));
            return;
        }
        Map<String, String> query = query(exchange);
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
        answer(exchange, new JSONObject()
                .put("HasFailed", false)
                .put("VirtualCount", found.size())
                .put("Result", new JSONArray(found.subList(from, Math.min(found.size(), from + size)))));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
