package com.telbetix.kokos.sdk.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The in-process HSQLDB database that {@link InMemoryDBUtils} works on. The database lives while a
 * connection holds it open, so the instance keeps one from start to stop.
 */
public class InMemoryDB {

    private static final InMemoryDB INSTANCE = new InMemoryDB();

    private Connection connection;

    private InMemoryDB() {
    }

    public static InMemoryDB getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isNotRunning() {
        return connection == null;
    }

    public synchronized void startDB(String dbName) throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + dbName);
    }

    public synchronized void stopDB() {
        if (connection != null) {
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("SHUTDOWN");
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                connection = null;
            }
        }
    }
}
