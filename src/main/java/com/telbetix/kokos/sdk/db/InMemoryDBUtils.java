/*
 * Manages the in-memory HSQLDB test database TELBETIX_TST. startLocalDB starts it through the
 * InMemoryDB singleton, executeJDBCScripts runs SQL files against it over JDBC, and stopLocalDB
 * empties the schema before stopping it. Scripts need a started database, and the data does not
 * survive a stop.
 */
package com.telbetix.kokos.sdk.db;

import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

public class InMemoryDBUtils {
    public static final String DB_NAME = "TELBETIX_TST";
    /**
     * Points at the HSQLDB in-memory database TELBETIX_TST, which every connection in this JVM
     * shares.
     */
    private static final RelationalDatabaseDataSource local_default_jdbc_playground = new RelationalDatabaseDataSource();

    static {
        local_default_jdbc_playground.setScheme(DB_NAME);
        local_default_jdbc_playground.setUri("jdbc:hsqldb:mem:" + DB_NAME);
        local_default_jdbc_playground.setDriver("org.hsqldb.jdbc.JDBCDriver");
    }

    /**
     * Starting is skipped if the database is already running, so repeated calls are harmless.
     */
    public static void startLocalDB() throws Exception {
        if (InMemoryDB.getInstance().isNotRunning()) {
            InMemoryDB.getInstance().startDB(DB_NAME);
        }
    }

    public static void stopLocalDB() {
        try (Connection connection = DriverManager.getConnection(local_default_jdbc_playground.getUri())) {
            try (Statement stmt = connection.createStatement()) {
                // This HSQLDB statement deletes all rows in the PUBLIC schema, resets identity
                // counters and commits, without checking references between tables.
                stmt.execute("TRUNCATE SCHEMA PUBLIC RESTART IDENTITY AND COMMIT NO CHECK");
                connection.commit();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The stop runs even if truncation fails. The failure is still rethrown afterwards as
            // a RuntimeException.
            InMemoryDB.getInstance().stopDB();
        }
    }

    public static void executeJDBCScripts(List<Path> scriptPaths) throws Exception {
        try (Connection connection = DriverManager.getConnection(local_default_jdbc_playground.getUri())) {
            for(Path path : scriptPaths) {
                // Paths that do not exist are skipped without error.
                if(Files.exists(path)) {
                    String sql = Files.readString(path);
                    // Each piece between semicolons runs as its own statement, and blank pieces,
                    // such as the one after the last semicolon, are skipped.
                    for (String sqlQuery : sql.split(";")) {
                        if(!sqlQuery.isBlank()) {
                            try (Statement stmt = connection.createStatement()) {
                                // A failing statement aborts the remaining statements and scripts.
                                // Earlier ones stay applied, since JDBC connections start in
                                // auto-commit mode.
                                stmt.executeUpdate(sqlQuery);
                            }
                        }
                    }
                }
            }
        }
    }
}
