/*
 * Runs RPG services that read and write the MariaDB table CLIENTS and a MongoDB collection through
 * reload connections. B£SER_FL writes, lists and deletes a client, and B£SER_SQ reads a query
 * through a cursor as a grid or as CSV. B£SQLD01 is also called directly to show its return codes
 * for a failed open, rows, end of data and an unknown connection. A last test reads reload
 * settings from two configuration folders and checks that the first folder wins for a file and
 * that no file is left open.
 */
package com.telbetix.kokos.sdk.rpgle;

import static com.telbetix.kokos.sdk.rpgle.RpgleServiceTest.message;
import static com.telbetix.kokos.sdk.rpgle.RpgleServiceTest.rows;
import static com.telbetix.kokos.sdk.rpgle.RpgleServiceTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.telbetix.dbnative.ConnectionConfig;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;

import java.io.ByteArrayOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.MongoStandIn;

/**
 * RPG file access through the reload connections of the example (reload-tables/, RELOAD_METADATA/),
 * on table db.CLIENTS of MariaDB, and the cursor program B£SQLD01.
 */
class ReloadTest {

    @BeforeAll
    static void createTheTable() throws Exception {
        // Comments are stripped from the whole script before it is split on ';', so a ';' inside a
        // comment cannot split a statement.
        String script = Files.readString(Path.of("example/configs/standard/CLIENTS.sql")).replaceAll("--.*", "");
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        }
        // The executor starts only after the table exists.
        TestMicroExecutor.start();
    }

    @Test
    void rpgServiceWritesChainsAndDeletesARecord() throws Exception {
        // Each test first deletes its client, so leftovers from earlier runs do not change the
        // rows; that result is ignored.
        run("EXB", "B£SER_FL", "DEL", "T1", "", "");
        // The P value "150" comes back as the amount "150.00", after the code and name.
        JsonNode written = run("EXB", "B£SER_FL", "WRT", "T1", "150", "Mario Rossi");
        assertEquals(List.of("T1|Mario Rossi|150.00"), rows(written));
        // The table may hold other clients, so only rows whose code is T1 are compared.
        assertEquals(List.of("T1|Mario Rossi|150.00"), rows(run("EXB", "B£SER_FL", "LST", "", "", "")).stream().filter(r -> r.startsWith("T1|")).toList());
        assertEquals("INFO Client T1 deleted", message(run("EXB", "B£SER_FL", "DEL", "T1", "", "")));
        // A second delete of the same code reports "not found" instead of failing.
        assertEquals("INFO Client T1 not found", message(run("EXB", "B£SER_FL", "DEL", "T1", "", "")));
    }

    @Test
    void rpgServiceReadsACursorOfBSQLD01UntilTheEnd() throws Exception {
        run("EXB", "B£SER_FL", "DEL", "T2", "", "");
        run("EXB", "B£SER_FL", "WRT", "T2", "7", "Anna Bianchi");
        String query = "SELECT CLCODE, CLNAME FROM CLIENTS WHERE CLCODE = 'T2'";
        // GRI takes the table name as the key and the SQL query as the input.
        JsonNode grid = run("EXB", "B£SER_SQ", "GRI", "CLIENTS", "", query);
        assertEquals("CLNAME", grid.get("columns").get(1).get("code").asText());
        assertEquals(List.of("T2|Anna Bianchi"), rows(grid));
        // Status 100 is the cursor's end-of-data code, reported after the last row.
        assertEquals("INFO Status 100", message(grid));
        JsonNode csv = run("EXB", "B£SER_SQ", "MAT2", "CLIENTS", "CSV", query);
        assertEquals("CLNAME", csv.get("columns").get(1).get("code").asText());
        // With P "CSV", each record becomes one cell "T2;Anna Bianchi" followed by an empty cell,
        // which joins to "T2;Anna Bianchi|".
        assertEquals(List.of("T2;Anna Bianchi|"), rows(csv));
        run("EXB", "B£SER_FL", "DEL", "T2", "", "");

        try {
            MongoStandIn.start(MongoStandIn.DEFAULT_PORT);
        } catch (Exception e) {
            // already running
        }
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + MongoStandIn.DEFAULT_PORT)) {
            MongoCollection<Document> notes = client.getDatabase("db").getCollection("notes");
            // Delete first, then insert, so the filter below matches exactly one document.
            notes.deleteMany(new Document("author", "T3"));
            notes.insertOne(new Document("_id", "T3-1").append("author", "T3").append("text", "Call back"));
        }
        // For the "notes" collection the input is a JSON filter, not SQL; the cells are _id,
        // author and text.
        JsonNode mongo = run("EXB", "B£SER_SQ", "GRI", "notes", "", "{\"author\": \"T3\"}");
        assertEquals(List.of("T3-1|T3|Call back"), rows(mongo));
    }

    @Test
    void bsqld01TellsEndOfDataAndErrorsAndReopensAfterAFailedOpen() throws Exception {
        // A single ProgramCaller serves every call, so the cursor a call opens is still there on
        // the next call; the output stream is only a buffer nobody reads.
        ProgramCaller caller = new ProgramCaller(Fun.builder().withComponent("EXB"), RpgleServiceTest.context(), new ByteArrayOutputStream());

        // "-1 true" means COD -1 and £SQLD35 true: the open failed.
        assertEquals("-1 true", sqld01(caller, "OPEN", "SELECT * FROM NO_SUCH_TABLE", "CLIENTS"));
        // After a failed open, a new OPEN on the same table succeeds.
        assertEquals("0 false", sqld01(caller, "OPEN", "SELECT 'A' UNION ALL SELECT 'B'", "CLIENTS"));
        assertEquals("0 false A", sqld01(caller, "NXTREC", "", "CLIENTS"));
        assertEquals("0 false B", sqld01(caller, "NXTREC", "", "CLIENTS"));
        // The third read finds no record: COD 100, and sqld01 trims the empty record away.
        assertEquals("100 false", sqld01(caller, "NXTREC", "", "CLIENTS"));
        // OPEN again on the open connection runs its own query
        assertEquals("0 false", sqld01(caller, "OPEN", "SELECT 'C'", "CLIENTS"));
        assertEquals("0 false C", sqld01(caller, "NXTREC", "", "CLIENTS"));
        // A table with no reload connection fails the same way a bad query does.
        assertEquals("-1 true", sqld01(caller, "OPEN", "SELECT 1", "NO_CONNECTION"));
    }

    /** COD, £SQLD35 and the record after one call of B£SQLD01. */
    static String sqld01(ProgramCaller caller, String function, String string, String table) throws Exception {
        // Each call builds a new entry from the program's parameter layout, so no value carries
        // over from an earlier call.
        RpgProgramHelper helper = caller.getRpgProgramHelper("B£SQLD01");
        RpgProgramHelper.ProgramEntry entry = helper.newProgramEntry();
        entry.setValue("£SQLD_FUNFU", function);
        entry.setValue("£SQLDTable", table);
        entry.setValue("£SQLDString", string);
        RpgProgramHelper.ProgramEntry out = helper.newProgramEntryByParams(caller.call("B£SQLD01", entry.getParams()));
        // COD and £SQLD35 come from the £SQLD_ERROR structure; trim drops the trailing space when
        // the record is empty, so "100 false " becomes "100 false".
        return (out.getFieldValue("£SQLD_ERROR", "£SQLDCOD").asInt().getValue() + " "
                + out.getFieldValue("£SQLD_ERROR", "£SQLD35").asBoolean().getValue()
                + (function.equals("NXTREC") ? " " + out.getValue("£SQLDString").asString().getValue() : "")).trim();
    }

    @Test
    void theFirstConfigOfAnEnvironmentGivesTheConnectionOfAFile(@TempDir Path dir) throws Exception {
        for (String config : List.of("first", "second")) {
            Files.createDirectories(dir.resolve(config + "/reload-tables"));
            // Each folder has a file for CLIENTS, with a different URL; the properties line holds
            // a backslash-n escape that must yield two properties.
            Files.writeString(dir.resolve(config + "/reload-tables/clients"), "fileName=CLIENTS\nurl=jdbc:" + config + "\nproperties=a=1\\nb=2\n");
        }
        // The second folder also has a file for "*", which the first folder does not define.
        Files.writeString(dir.resolve("second/reload-tables/other"), "fileName=*\nurl=jdbc:other\n");
        // A is listed before B, so "first" is the first config of the environment.
        Environment env = new Environment(new ObjectMapper().readValue("{\"configs\": {\"A\": {\"path\": \"" + dir.resolve("first")
                + "\"}, \"B\": {\"path\": \"" + dir.resolve("second") + "\"}}}", EnvironmentDTO.class));

        List<ConnectionConfig> configs = ReloadManager.loadReloadConnectionConfig(Map.of("e", env)).get("e");
        ConnectionConfig clients = configs.stream().filter(c -> c.getFileName().equals("CLIENTS")).findFirst().orElseThrow();
        assertEquals("jdbc:first {a=1, b=2}", clients.getUrl() + " " + clients.getProperties());
        // Two entries: CLIENTS from the first folder (the second folder's CLIENTS is dropped) and
        // the "*" file.
        assertEquals(2, configs.size());
        // the files read are closed: no descriptor of this process is left on them
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                assertFalse(descriptor.toFile().getCanonicalFile().toPath().startsWith(dir.toRealPath()), descriptor.toString());
            }
        }
    }
}
