// Stand-in for the music catalogue web service that DiscoGSEntityDAO reads, at the URLs the entity
// definition gives (example/libraries/KOKOS_STD/ENTITIES/ARREL.java: http://localhost:18091):
// GET /database/search?q=..&token=.. lists the releases it holds whose title holds q, and
// GET /releases/<id>?token=.. gives the detail of one.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoGSStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18091;

    private static final JSONArray RELEASES = new JSONArray()
            .put(release(101, "Blue Harbour", 1998, "IT", "Jazz"))
            .put(release(102, "Night Trains", 2004, "DE", "Electronic"))
            .put(release(103, "Harbour Lights", 2011, "UK", "Folk"));

    private static JSONObject release(int id, String title, int year, String country, String genre) {
        return new JSONObject().put("id", id).put("title", title).put("year", year)
                .put("country", country).put("genres", new JSONArray().put(genre));
    }

    public static HttpServer start(String host, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/database/search", DiscoGSStandIn::search);
        server.createContext("/releases", DiscoGSStandIn::detail);
        server.start();
        return server;
    }

    /**
     * The list holds id, title and year of each release; country and genres are in the detail.
     */
    private static void search(HttpExchange exchange) throws java.io.IOException {
        String q = StandInHttp.query(exchange).getOrDefault("q", "").toLowerCase();
        JSONArray results = new JSONArray();
        for (int i = 0; i < RELEASES.length(); i++) {
            JSONObject release = RELEASES.getJSONObject(i);
            if (release.getString("title").toLowerCase().contains(q)) {
                results.put(new JSONObject().put("id", release.get("id")).put("title", release.get("title")).put("year", release.get("year")));
            }
        }
        StandInHttp.answer(exchange, 200, new JSONObject().put("results", results));
    }

    private static void detail(HttpExchange exchange) throws java.io.IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        for (int i = 0; i < RELEASES.length(); i++) {
            if (path.length > 2 && String.valueOf(RELEASES.getJSONObject(i).getInt("id")).equals(path[2])) {
                StandInHttp.answer(exchange, 200, RELEASES.getJSONObject(i));
                return;
            }
        }
        StandInHttp.answer(exchange, 404, new JSONObject().put("message", "Release not found."));
    }

    /**
     * Arguments: host and port to listen on.
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : HOST;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(host, port);
        System.out.println("DiscoGS stand-in on http://" + host + ":" + port);
    }
}
