/*
 * Checks the batch scheduler end to end. Before any batch settings are given, listing jobs through
 * the BATCHSER service answers with an error. After the scheduler is started with a JDBC URL and
 * the example tables are created, two programs are scheduled to run four seconds later: a Java
 * program that creates a collaborator and an RPG service that writes a client. The listing is read
 * while the jobs wait and shows group, user, environment, entry and start date. The test then
 * polls MariaDB until each program's row appears.
 */
package com.telbetix.kokos.me.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.me.batch.quartz.QuartzSchedulerService;
import com.telbetix.kokos.me.configuration.BatchConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.util.DataStructValueFactory;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.UnlimitedStringType;
import com.telbetix.rpgparser.interpreter.UnlimitedStringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

/**
 * Programs a caller schedules run later through ProgramCaller, and BATCHSER lists them meanwhile.
 */
class BatchTest {

    /**
     * Database "db" on the local server, used only by the polling in waitForValue, with user root
     * and an empty password.
     */
    private static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/db";

    @Test
    void scheduledProgramsAreListedThenRun() throws Exception {
        TestMicroExecutor.start();
        Fun listJobs = Fun.builder().withComponent("EXB").withService("BATCHSER").withFunction("LST.JOB");
        // Without batch settings the scheduler never started.
        assertEquals("ERROR", TestMicroExecutor.executeFun(listJobs).get("messages").get(0).get("gravity").asText());

        BatchConfiguration batch = new BatchConfiguration();
        // connection options after a slash, as a user may write them
        batch.setJdbcUrl("jdbc:mysql://root:@127.0.0.1:3306/?connectTimeout=10000");
        // Starts the scheduler, so LST.JOB lists jobs from here on instead of answering an error.
        BatchManager.initBatch(batch);
        // Tables are created and old rows removed before any job is scheduled, so the polls later
        // can only see rows these jobs write.
        prepareTables();

        // The user name and environment set here are the values the listing must show in USER and
        // ENV.
        ExecutionContext context = new ExecutionContext();
        context.getUser().setUsername("tester");
        context.getUser().setEnvironment(TestMicroExecutor.ENVIRONMENT);
        context.setEnv(KokosRpgleConfiguration.getInstance().getEnvironments().get(TestMicroExecutor.ENVIRONMENT));

        // The Java program B£K89G creates a collaborator.
        LinkedHashMap<String, Value> create = new LinkedHashMap<>();
        create.put("\u00a3K89I_FU", new StringValue("FCO", false));
        create.put("\u00a3K89I_ME", new StringValue("ALL", false));
        create.put("\u00a3K89I_TP", new StringValue("CNCOL", false));
        create.put("\u00a3K89I_CD", new StringValue("BATCH1", false));
        // The description "Batch Job" given here is the NAME value the later poll waits for.
        create.put("\u00a3K89I_PA", new StringValue(" AziExe(01) InzDat(I/01(Batch Job))", false));
        // The four-second delay leaves time to list the job while it is still pending.
        QuartzSchedulerService.getInstance().scheduleOneShotAfterSeconds(
                new KokosProgramCallable("B\u00a3K89G", create, new Fun(), context), 4);

        // The RPG service B£SER_FL writes a client, from its £UIB entry.
        DataStructValueFactory uib = DataStructValueFactory.createFactory(448);
        uib.addField("\u00a3UIBME", UnlimitedStringType.INSTANCE, new UnlimitedStringValue("WRT"), 20, 30);
        uib.addField("\u00a3UIBK1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue("B01"), 42, 57);
        uib.addField("\u00a3UIBPA", UnlimitedStringType.INSTANCE, new UnlimitedStringValue("75"), 111, 367);
        uib.addField("\u00a3UIBD1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue("Batch Client"), 448, 460);
        LinkedHashMap<String, Value> write = new LinkedHashMap<>();
        write.put("\u00a3UIBDS", uib.getDataStructValue());
        QuartzSchedulerService.getInstance().scheduleOneShotAfterSeconds(
                new KokosProgramCallable("B\u00a3SER_FL", write, new Fun(), context), 4);

        // Both jobs are expected in the listing; the loop keeps the fields of the last row whose
        // program is B£K89G, and job stays null if none is found.
        JsonNode rows = TestMicroExecutor.executeFun(listJobs).get("rows");
        JsonNode job = null;
        for (JsonNode row : rows) {
            if (row.get("fields").get("PROGRAM_NAME").get("telbetixObject").get("code").asText().equals("B\u00a3K89G")) {
                job = row.get("fields");
            }
        }
        assertEquals("GPE", job.get("GROUP").get("telbetixObject").get("code").asText());
        assertEquals("tester", job.get("USER").get("telbetixObject").get("code").asText());
        assertEquals(TestMicroExecutor.ENVIRONMENT, job.get("ENV").get("telbetixObject").get("code").asText());
        // The entry column holds the parameters passed in, so the code BATCH1 appears somewhere
        // inside it.
        assertTrue(job.get("PROGRAM_ENTRY").get("telbetixObject").get("code").asText().contains("BATCH1"));
        assertTrue(!job.get("START_DATE").get("telbetixObject").get("code").asText().isBlank());

        // Each poll waits until the scheduled program has written its row, or gives up and yields
        // null, which fails the comparison.
        assertEquals("Batch Job", waitForValue("SELECT NAME FROM COLLABORATORS WHERE CODE = 'BATCH1'"));
        assertEquals("Batch Client", waitForValue("SELECT CLNAME FROM CLIENTS WHERE CLCODE = 'B01'"));
    }

    /**
     * Runs the two SQL scripts one statement at a time, since the connection's statement executes
     * a single statement per call.
     */
    private static void prepareTables() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            for (Path script : new Path[]{Path.of("example/libraries/KOKOS_STD/ENTITIES/entities.sql"),
                    Path.of("example/configs/standard/CLIENTS.sql")}) {
                for (String sql : Files.readString(script).split(";")) {
                    // "--" comments are stripped only for the blank check, so a piece holding
                    // nothing but a comment is skipped; statements that run still keep their
                    // comments.
                    if (!sql.replaceAll("--.*", "").isBlank()) {
                        statement.execute(sql);
                    }
                }
            }
            // Removes rows left by earlier runs, which would otherwise satisfy the polls before
            // the jobs had run.
            statement.execute("DELETE FROM db.COLLABORATORS WHERE CODE = 'BATCH1'");
            statement.execute("DELETE FROM db.CLIENTS WHERE CLCODE = 'B01'");
        }
    }

    /**
     * Returns the first column of the first row of the query's result, opening a new connection on
     * every try.
     */
    private static String waitForValue(String query) throws Exception {
        // 150 tries with 100 ms between them give each scheduled job about 15 s to write its row.
        for (int i = 0; i < 150; i++) {
            try (Connection connection = DriverManager.getConnection(DB_URL, "root", "");
                 Statement statement = connection.createStatement();
                 ResultSet result = statement.executeQuery(query)) {
                if (result.next()) {
                    return result.getString(1);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
