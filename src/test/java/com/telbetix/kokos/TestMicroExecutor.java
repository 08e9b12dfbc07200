/*
 * Starts one shared micro executor per test JVM and lets tests run FUNs on it over HTTP. start
 * writes a configuration file carrying a free port, launches RestApi on a daemon thread and polls
 * livez until it answers. post and executeFun call start first, so a test can go straight to
 * executeFun. body builds the executeFun JSON with a fixed user, session and environment, so Redis
 * keys and user variables seen by the server are predictable.
 */
package com.telbetix.kokos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.dto.FunDTO;
import com.telbetix.kokos.sdk.rpgle.configuration.MicroExecutorRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.entrypoint.restapi.RestApi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the micro executor once per test JVM, as Main does, on a free port and with the
 * settings under the tests' user.home (the example environment "standard").
 */
public final class TestMicroExecutor {

    /**
     * Names both the configuration folder under BASE_DIR and the YAML file inside it.
     */
    public static final String ME_ID = "me-java-rpgle-example";
    /**
     * A free port, so test runs side by side do not meet.
     */
    public static final int PORT = freePort();
    /**
     * The environment name sent in every request body, and passed by TestJardis in its
     * initializationOptions.
     */
    public static final String ENVIRONMENT = "standard";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * Guarded by the synchronized start, so concurrent tests launch the server at most once after
     * it has answered.
     */
    private static boolean started = false;

    private TestMicroExecutor() {
    }

    /**
     * Binding to port 0 makes the system pick an unused port. The socket is closed on return,
     * leaving the port free for the server to bind later.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Any existing configuration is overwritten, so a port from an earlier run never lingers.
        Path configDir = MicroExecutorConfiguration.BASE_DIR.resolve(ME_ID);
        Files.createDirectories(configDir);
        Files.writeString(configDir.resolve(ME_ID + ".yaml"), "server: { port: " + PORT + ", threadPoolSize: 50 }\n");
        // startServer runs on its own thread because the loop below must poll while it starts.
        // Exceptions are only printed, so a failed start shows up as the timeout at the end.
        Thread server = new Thread(() -> {
            try {
                RestApi.startServer(ME_ID, MicroExecutorRpgleConfiguration.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "test-micro-executor");
        // As a daemon, the server thread does not keep the JVM alive after the tests finish.
        server.setDaemon(true);
        server.start();
        // 300 attempts spaced 100 ms apart give the server about 30 seconds to answer.
        for (int i = 0; i < 300; i++) {
            try {
                // started becomes true only after a 200 from livez. Refused connections land in
                // the catch below and count as not yet listening.
                if (get("/api/v1/livez").statusCode() == 200) {
                    started = true;
                    return;
                }
            } catch (Exception e) {
                // not listening yet
            }
            Thread.sleep(100);
        }
        // started stays false, so a later call to start tries again from the beginning.
        throw new IllegalStateException("The micro executor did not start");
    }

    /**
     * Does not call start, because start itself polls through this method.
     */
    public static HttpResponse<String> get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> post(String body) throws Exception {
        // Ensures the server is up, so callers of executeFun need no setup.
        start();
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/api/v1/executeFun"))
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The request body for a FUN run by user "tester" in session "s1" of the example environment.
     */
    public static ObjectNode body(Fun fun) {
        ObjectNode body = MAPPER.createObjectNode();
        body.set("fun", MAPPER.valueToTree(new FunDTO(fun)));
        // Session "s1" is why tests seed the Redis hash LDA_s1, and "tester" is what user
        // variables resolve to.
        ObjectNode user = body.putObject("context").putObject("user");
        user.put("username", "tester").put("sessionId", "s1").put("environment", ENVIRONMENT);
        return body;
    }

    /**
     * Runs the FUN through POST /api/v1/executeFun and parses the answer.
     */
    public static JsonNode executeFun(Fun fun) throws Exception {
        return executeFun(body(fun));
    }

    public static JsonNode executeFun(ObjectNode body) throws Exception {
        HttpResponse<String> response = post(body.toString());
        // A non-200 reply throws with its status and body, so the failing test shows the server's
        // message instead of a JSON parse error.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.statusCode() + " " + response.body());
        }
        return MAPPER.readTree(response.body());
    }
}
