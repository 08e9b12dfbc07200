// Stand-in for the integration gateways that B£K10G and B£K11G POST to (the UrlGtw of
// SCP_SET/LOA37_*.set and LOA38_*.set): a local HTTP server on port 8091, or the first argument.
// /loa37 answers the fields it receives, values in upper case, as UiTelbetix.Righe.Riga rows
// "name|value" (one row as an object, several as an array, none as a single *error row).
// /loa38 answers UiTelbetix.Contenuto "<method>: <decoded PAYLOAD> name=value …" (the fields).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayStandIn {

    public static final int DEFAULT_PORT = 8091;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/loa37", exchange -> answer(exchange, GatewayStandIn::fields));
        server.createContext("/loa38", exchange -> answer(exchange, GatewayStandIn::request));
        server.start();
        return server;
    }

    private static JSONObject fields(JSONObject received) {
        JSONObject msgout = received.getJSONObject("msgout");
        JSONArray rows = new JSONArray();
        for (String name : msgout.keySet()) {
            rows.put(new JSONObject().put("Fld", name + "|" + msgout.getString(name).toUpperCase()));
        }
        Object riga = rows.length() == 1 ? rows.get(0)
                : rows.isEmpty() ? new JSONObject().put("Fld", "*error|no fields received") : rows;
        return new JSONObject().put("Righe", new JSONObject().put("Riga", riga));
    }

    private static JSONObject request(JSONObject received) {
        StringBuilder content = new StringBuilder(received.getString("method")).append(": ")
                .append(new String(Base64.getDecoder().decode(received.getString("PAYLOAD")), StandardCharsets.UTF_8));
        JSONObject msgout = received.getJSONObject("msgout");
        msgout.keySet().forEach(name -> content.append(" ").append(name).append("=").append(msgout.getString(name)));
        return new JSONObject().put("Contenuto", content.toString());
    }

    private static void answer(HttpExchange exchange, Function<JSONObject, JSONObject> handler) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject received = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = new JSONObject().put("UiTelbetix", handler.apply(received)).toString();
        } catch (RuntimeException e) {
            status = 400;
            body = e.getMessage();
        }
        StandInHttp.answer(exchange, status, body);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Gateway stand-in listening on http://localhost:" + port + "/loa37 and /loa38");
    }
}
