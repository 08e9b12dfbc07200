package com.telbetix.kokos.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.MongoStandIn;

/**
 * What the tests of the services with outside peers share: the MongoDB stand-in, started where its
 * port is free, and a library whose data sources name servers that are down.
 */
final class PeersTestSupport {

    static final Path DOWN_LIBRARY = Path.of("target/peers-down");

    private PeersTestSupport() {
    }

    static synchronized void startMongo() {
        if (isFree("127.0.0.1", MongoStandIn.DEFAULT_PORT)) {
            MongoStandIn.start(MongoStandIn.DEFAULT_PORT);
        }
    }

    static boolean isFree(String host, int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.bind(new InetSocketAddress(host, port));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the FUN in an environment whose only library names the data sources on closed ports.
     */
    static JsonNode executeWithPeersDown(Fun fun) throws Exception {
        Files.createDirectories(DOWN_LIBRARY);
        Files.writeString(DOWN_LIBRARY.resolve("data_source_definition.yaml"),
                "default_mongodb: { type: DOCUMENT_DATABASE, uri: \"mongodb://127.0.0.1:1/?serverSelectionTimeoutMS=300\" }\n"
                        + "default_mongodb_playground: { type: DOCUMENT_DATABASE, uri: \"mongodb://127.0.0.1:1/?serverSelectionTimeoutMS=300\", database: playground }\n"
                        + "default_mysql_playground: { type: RELATIONAL_DATABASE, uri: \"mysql://127.0.0.1:1/db\" }\n");
        ObjectNode body = TestMicroExecutor.body(fun);
        ((ObjectNode) body.get("context")).putObject("env").putObject("libraries").putObject("DOWN")
                .put("path", DOWN_LIBRARY.toString());
        return TestMicroExecutor.executeFun(body);
    }

    static JsonNode message(JsonNode answer) {
        return answer.get("messages").get(0);
    }
}
