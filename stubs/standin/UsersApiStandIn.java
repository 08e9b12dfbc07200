// Stand-in for the users API that MU_250_01A reads (https://jsonplaceholder.typicode.com/users and
// /users/<id>): an HTTPS server answering from the users it holds. stubs/hosts points the host
// name at 127.0.0.3; its certificate is in stubs/tls.p12, which the callers take as trust store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersApiStandIn {

    public static final String HOST = "127.0.0.3";
    public static final int PORT = 443;
    public static final String KEY_STORE = "stubs/tls.p12";

    private static final JSONArray USERS = new JSONArray()
            .put(user(1, "Ada Ferri", "Via Roma 1", "Int. 2", "Bologna", "ada@example.com", "Ferri Meccanica"))
            .put(user(2, "Bruno Galli", "Corso Po 14", "Scala B", "Torino", "bruno@example.com", "Galli Trasporti"))
            .put(user(3, "Carla Neri", "Piazza Duomo 3", "Piano 4", "Milano", "carla@example.com", "Neri Studio"));

    private static JSONObject user(int id, String name, String street, String suite, String city, String email, String company) {
        return new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("username", name.substring(0, name.indexOf(' ')).toLowerCase())
                .put("email", email)
                .put("address", new JSONObject().put("street", street).put("suite", suite).put("city", city))
                .put("company", new JSONObject().put("name", company));
    }

    public static HttpsServer start(String host, int port, String keyStore) throws Exception {
        HttpsServer server = StandInHttp.https(host, port, keyStore);
        server.createContext("/users", UsersApiStandIn::answer);
        server.start();
        return server;
    }

    /**
     * /users lists every user, /users/<id> gives one (404 with {} when there is none).
     */
    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Object body = USERS;
        int status = 200;
        if (path.length > 2) {
            body = new JSONObject();
            status = 404;
            for (int i = 0; i < USERS.length(); i++) {
                if (String.valueOf(USERS.getJSONObject(i).getInt("id")).equals(path[2])) {
                    body = USERS.getJSONObject(i);
                    status = 200;
                }
            }
        }
        StandInHttp.answer(exchange, status, body);
    }

    /**
     * Arguments: host, port and key store to serve with.
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : HOST;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(host, port, args.length > 2 ? args[2] : KEY_STORE);
        System.out.println("Users API stand-in on https://" + host + ":" + port + "/users");
    }
}
