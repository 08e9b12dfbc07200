// Stand-in for the dispatcher at http://dispatcher-svc/fun that ServiceEntityDAO posts entity FUNs
// to: it runs the posted FUN on a micro executor (POST /api/v1/executeFun, by default the one of
// this machine on port 8080) and answers its JSON. stubs/hosts points dispatcher-svc at 127.0.0.2.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.kokos.sdk.model.dto.FunDTO;
import com.telbetix.kokos.sdk.model.dto.FunObjectDTO;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DispatcherStandIn {

    public static final String HOST = "127.0.0.2";
    public static final int PORT = 80;
    public static final String DEFAULT_EXECUTE_FUN_URL = "http://localhost:8080/api/v1/executeFun";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Starts the dispatcher on host:port; each FUN it receives is posted to executeFunUrl.
     */
    public static HttpServer start(String host, int port, String executeFunUrl) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/fun", exchange -> {
            try {
                dispatch(exchange, executeFunUrl);
            } catch (Exception e) {
                StandInHttp.answer(exchange, 500, String.valueOf(e.getMessage()));
            }
        });
        server.start();
        return server;
    }

    private static void dispatch(HttpExchange exchange, String executeFunUrl) throws Exception {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String funText = null;
        for (String field : form.split("&")) {
            if (field.startsWith("fun=")) {
                funText = URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8);
            }
        }
        if (funText == null) {
            StandInHttp.answer(exchange, 400, "The form has no fun");
            return;
        }
        ObjectNode body = MAPPER.createObjectNode();
        body.set("fun", MAPPER.valueToTree(toFunDTO(funText)));
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        body.putObject("context").put("token", token != null ? token : "");

        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(executeFunUrl))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        StandInHttp.answer(exchange, response.statusCode(), response.body());
    }

    /**
     * Reads "F(component;service;function) 1(T;P;K) ... P(..) INPUT(..) G(..) NOTIFY(..) SG(..)".
     */
    static FunDTO toFunDTO(String funText) {
        Map<String, String> parts = RegexManager.parseKeyValueBetweenBrackets(funText);
        FunDTO fun = new FunDTO();
        String[] f = parts.getOrDefault("F", "").split(";", -1);
        fun.setComponent(f[0]);
        fun.setService(f.length > 1 ? f[1] : "");
        fun.setFunction(f.length > 2 ? f[2] : "");
        FunObjectDTO[] objects = {fun.getObj1(), fun.getObj2(), fun.getObj3(), fun.getObj4(), fun.getObj5(), fun.getObj6()};
        for (int i = 0; i < objects.length; i++) {
            String[] tpk = parts.getOrDefault(String.valueOf(i + 1), "").split(";", -1);
            objects[i].setT(tpk[0]);
            objects[i].setP(tpk.length > 1 ? tpk[1] : "");
            objects[i].setK(tpk.length > 2 ? tpk[2] : "");
        }
        fun.setP(parts.getOrDefault("P", ""));
        fun.setINPUT(parts.getOrDefault("INPUT", ""));
        fun.setG(parts.getOrDefault("G", ""));
        fun.setNOTIFY(parts.getOrDefault("NOTIFY", ""));
        fun.setSG(parts.getOrDefault("SG", ""));
        return fun;
    }

    /**
     * Arguments: the URL of the micro executor's executeFun, then host and port to listen on.
     */
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : DEFAULT_EXECUTE_FUN_URL;
        String host = args.length > 1 ? args[1] : HOST;
        int port = args.length > 2 ? Integer.parseInt(args[2]) : PORT;
        start(host, port, url);
        System.out.println("Dispatcher stand-in on http://" + host + ":" + port + "/fun, running FUNs on " + url);
    }
}
