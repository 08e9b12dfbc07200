// Stand-in for the search server that WS_170_02 asks (http://search.example:8080/json?q=...): an HTTP
// server that answers, in the shape of the server's JSON API, the documents of its index whose text
// holds the query. stubs/hosts points the host name at 127.0.0.5.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStandIn {

    public static final String HOST = "127.0.0.5";
    public static final int PORT = 8080;

    /**
     * The indexed documents; "text" is what a query is looked for in, and is not answered.
     */
    private static final JSONArray INDEX = new JSONArray()
            .put(document("d1", "pdf", "Offer 2024/15", "offer bolts", "Offer to Ferri Meccanica",
                    "file://archive/offers/O-2024-15.pdf", "telbetix://CN;CLI;C001; bolts M6, 1000 pieces"))
            .put(document("d2", "docx", "Supply contract", "contract", "Contract with Ferri Meccanica",
                    "file://archive/contracts/K-2023-07.docx", "telbetix://CN;CLI;C001; supply 2023-2025"))
            .put(document("d3", "pdf", "Offer 2024/21", "offer transport", "Offer to Galli Trasporti",
                    "file://archive/offers/O-2024-21.pdf", "telbetix://CN;CLI;C002; transport Torino-Milano"));

    private static JSONObject document(String id, String fileType, String title, String digest, String contentTitle,
            String link, String text) {
        return new JSONObject()
                .put("doc_id", id)
                .put("filetype", fileType)
                .put("title", title)
                .put("digest", digest)
                .put("content_title", contentTitle)
                .put("url_link", link)
                .put("filename", link.substring(link.lastIndexOf('/') + 1))
                .put("text", text);
    }

    public static HttpServer start(String host, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/json", SearchStandIn::search);
        server.start();
        return server;
    }

    /**
     * {"response": {"q": q, "record_count": n, "result": [documents whose text holds q]}}.
     */
    private static void search(HttpExchange exchange) throws IOException {
        String q = StandInHttp.query(exchange).getOrDefault("q", "");
        JSONArray result = new JSONArray();
        for (int i = 0; i < INDEX.length(); i++) {
            JSONObject document = INDEX.getJSONObject(i);
            if (!q.isBlank() && document.getString("text").toLowerCase().contains(q.toLowerCase())) {
                JSONObject found = new JSONObject(document.toMap());
                found.remove("text");
                result.put(found);
            }
        }
        StandInHttp.answer(exchange, 200, new JSONObject()
                .put("response", new JSONObject().put("q", q).put("record_count", result.length()).put("result", result)));
    }

    /**
     * Arguments: host and port to listen on.
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : HOST;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(host, port);
        System.out.println("Search stand-in on http://" + host + ":" + port + "/json");
    }
}
