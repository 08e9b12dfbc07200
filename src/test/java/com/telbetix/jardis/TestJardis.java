package com.telbetix.jardis;

import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.rpgle.JardisService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import standin.JardisClient;

/**
 * Starts Jardis once per test JVM, as the micro executor does with jardis.enabled, beside the test
 * micro executor (whose environment "standard" the sessions use), and opens editor sessions on it.
 */
public final class TestJardis {

    public static final int PORT = freePort();
    private static boolean started = false;

    private TestJardis() {
    }

    public static synchronized void start() throws Exception {
        TestMicroExecutor.start();
        if (!started) {
            JardisService.setJardisConfiguration(PORT, freePort(), "test");
            JardisService.getInstance().start();
            started = true;
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A new workspace folder under target/ with the files given as path, text, path, text...
     */
    public static Path workspace(String name, String... pathsAndTexts) throws Exception {
        Path folder = Paths.get("target", "jardis-ws", name + System.nanoTime()).toAbsolutePath();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            Files.createDirectories(folder.resolve(pathsAndTexts[i]).getParent());
            Files.writeString(folder.resolve(pathsAndTexts[i]), pathsAndTexts[i + 1]);
        }
        return folder;
    }

    /**
     * An initialized LSP session of user "tester" on the folder; options are added to the
     * initializationOptions.
     */
    public static JardisClient lsp(Path folder, Map<String, Object> options) throws Exception {
        start();
        JardisClient client = new JardisClient(PORT, true, false);
        Map<String, Object> initializationOptions = new java.util.HashMap<>(Map.of("user", "tester", "env", TestMicroExecutor.ENVIRONMENT));
        initializationOptions.putAll(options);
        client.request("initialize", Map.of("processId", 1, "initializationOptions", initializationOptions,
                "workspaceFolders", List.of(Map.of("uri", uri(folder), "name", folder.getFileName().toString()))));
        client.notify("initialized", Map.of());
        client.waitFor("window/showMessage");
        client.waitFor("window/logMessage");
        return client;
    }

    public static void open(JardisClient client, Path file) throws Exception {
        client.notify("textDocument/didOpen", Map.of("textDocument", Map.of("uri", uri(file), "languageId", "rpgle", "version", 1,
                "text", Files.readString(file))));
    }

    public static String uri(Path path) {
        return path.toUri().toString();
    }
}
