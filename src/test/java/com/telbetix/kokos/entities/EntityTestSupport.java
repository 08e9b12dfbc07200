/*
 * Prepares the environment the entity tests run against. startServers loads the example library's
 * entities.sql into MariaDB, then starts each server class only when its address can still be
 * bound. context builds an ExecutionContext over the example library plus any extra libraries, and
 * library writes an entity class source into a library under target for context to read.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.configuration.DataSourceConfigurationManager;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.dto.SourceLibraryDTO;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import standin.DiscoGSStandIn;
import standin.DispatcherStandIn;
import standin.MongoStandIn;
import standin.UsersApiStandIn;

/**
 * What the entity tests share: the example library with its MariaDB table, and the stand-ins of
 * its data sources, started once per JVM where their port is free.
 */
final class EntityTestSupport {

    static final Path LIBRARY = Path.of("example/libraries/KOKOS_STD");

    /**
     * Guarded by the class lock of startServers, and set only after every step has succeeded, so a
     * failure lets a later call try again.
     */
    private static boolean started = false;

    private EntityTestSupport() {
    }

    static synchronized void startServers() throws Exception {
        if (started) {
            return;
        }
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            // Splitting on ';' gives one statement per piece; pieces holding only "--" comments or
            // whitespace, such as the tail after the last ';', are skipped.
            for (String sql : Files.readString(LIBRARY.resolve("ENTITIES/entities.sql")).split(";")) {
                if (!sql.replaceAll("--.*", "").isBlank()) {
                    statement.execute(sql);
                }
            }
        }
        // A port that is already bound, for example by an earlier JVM, is taken as already served,
        // so nothing is started for it.
        if (isFree("127.0.0.1", MongoStandIn.DEFAULT_PORT)) {
            MongoStandIn.start(MongoStandIn.DEFAULT_PORT);
        }
        if (isFree(DiscoGSStandIn.HOST, DiscoGSStandIn.PORT)) {
            DiscoGSStandIn.start(DiscoGSStandIn.HOST, DiscoGSStandIn.PORT);
        }
        if (isFree(UsersApiStandIn.HOST, UsersApiStandIn.PORT)) {
            UsersApiStandIn.start(UsersApiStandIn.HOST, UsersApiStandIn.PORT, UsersApiStandIn.KEY_STORE);
        }
        if (isFree(DispatcherStandIn.HOST, DispatcherStandIn.PORT)) {
            // The dispatcher forwards to the executeFun endpoint of the executor on
            // TestMicroExecutor.PORT.
            DispatcherStandIn.start(DispatcherStandIn.HOST, DispatcherStandIn.PORT,
                    "http://localhost:" + TestMicroExecutor.PORT + "/api/v1/executeFun");
        }
        started = true;
    }

    /**
     * A context of the example environment, read as the ME reads it, for session "entities"; the
     * libraries given come before the example library.
     */
    static ExecutionContext context(Path... libraries) throws Exception {
        startServers();
        ExecutionContext context = new ExecutionContext();
        context.getUser().setSessionId("entities");
        // Libraries are keyed by their folder name, so two paths ending in the same name replace
        // one another.
        List<Path> paths = new ArrayList<>(List.of(libraries));
        paths.add(LIBRARY);
        for (Path path : paths) {
            SourceLibraryDTO library = new SourceLibraryDTO();
            library.setPath(path.toString());
            context.getEnv().getLibraries().put(path.getFileName().toString(), new SourceLibrary(library));
        }
        // Data sources are loaded only after all libraries are in place, so those declared by the
        // extra libraries are included.
        context.getEnv().setDataSources(DataSourceConfigurationManager.load(context.getEnv().getLibraries()));
        return context;
    }

    /**
     * The library target/<name>, with the entity class of the given source lines in its ENTITIES.
     */
    static Path library(String name, String className, String... lines) throws Exception {
        // The path is relative to the working directory; writing the same name again replaces the
        // class source, since writeString truncates.
        Path library = Path.of("target", name);
        Files.createDirectories(library.resolve("ENTITIES"));
        Files.writeString(library.resolve("ENTITIES/" + className + ".java"), String.join("\n", lines));
        return library;
    }

    /**
     * Binding a new socket probes the address, and try-with-resources closes it at once. Any
     * failure, a bound port or an unknown host alike, counts as not free.
     */
    private static boolean isFree(String host, int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.bind(new InetSocketAddress(host, port));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
