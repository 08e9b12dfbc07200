/*
 * Runs FUNs against RPG programs of the example library through the test executor, and against a
 * Java service that calls one. The static helpers build a FUN with a CN/COL object, run it, and
 * reduce the JSON answer to rows of cell codes or to its first message. ReloadTest uses these
 * helpers too. Some tests change shared settings, such as the symbol table, the jariko log
 * configuration and the compilation trigger, and set them back in finally blocks so later tests
 * see the defaults.
 */
package com.telbetix.kokos.sdk.rpgle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.configuration.CompilationTrigger;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * FUNs of services that are RPG programs (example library, JASRC/B£SER_RP.rpgle), and of a Java
 * service that calls one.
 */
class RpgleServiceTest {

    /**
     * The folder where compiled binaries of the example library's JASRC sources are written.
     */
    static final Path BIN = Path.of("example/libraries/KOKOS_STD/BIN/JASRC");

    /** The tests change the settings the start reads. */
    @BeforeAll
    static void start() throws Exception {
        TestMicroExecutor.start();
    }

    static JsonNode run(String component, String service, String function, String k, String p, String input) throws Exception {
        return TestMicroExecutor.executeFun(fun(component, service, function, k, p, input));
    }

    /**
     * The first object is always type CN with parameter COL; only its code k varies, along with P
     * and INPUT.
     */
    static Fun fun(String component, String service, String function, String k, String p, String input) {
        return Fun.builder().withComponent(component).withService(service).withFunction(function)
                .withObj1(FunObject.builder().type("CN").parameter("COL").code(k)).withP(p).withINPUT(input);
    }

    /** Each row as its cells' codes joined by '|'. */
    static List<String> rows(JsonNode answer) {
        List<String> rows = new ArrayList<>();
        // path returns a missing node when "rows" is absent, so an answer without rows gives an
        // empty list instead of throwing.
        answer.path("rows").forEach(row -> {
            List<String> cells = new ArrayList<>();
            row.get("fields").forEach(cell -> cells.add(cell.get("telbetixObject").get("code").asText()));
            rows.add(String.join("|", cells));
        });
        return rows;
    }

    @Test
    void rpgServiceReadsTheFunAndAnswersThroughTheJaxPrograms() throws Exception {
        // P gives the node's text and the input gives the text of its first child.
        JsonNode tree = run("TRE", "B£SER_RP", "TRE", "ROSSI", "Mario Rossi", "first child");
        JsonNode node = tree.get("children").get(0);
        assertEquals("CN;COL;ROSSI;Mario Rossi", String.join(";", node.get("content").get("type").asText(),
                node.get("content").get("parameter").asText(), node.get("content").get("code").asText(), node.get("content").get("text").asText()));
        assertEquals("first child", node.get("children").get(0).get("content").get("text").asText());

        JsonNode table = run("EXB", "B£SER_RP", "EXB", "ROSSI", "", "Mario Rossi");
        assertEquals("CNCOL", table.get("columns").get(0).get("ogg").asText());
        assertEquals(List.of("ROSSI|Mario Rossi"), rows(table));

        // the message printed at once and the one added at the end are two "messages" arrays
        String messages = TestMicroExecutor.post(TestMicroExecutor.body(fun("FBK", "B£SER_RP", "MSG", "", "", "Hello")).toString()).body();
        assertTrue(messages.contains("{\"gravity\":\"INFO\",\"message\":\"Hello\",\"mode\":\"PN\"}"), messages);
        assertTrue(messages.contains("{\"gravity\":\"WARNING\",\"message\":\"Sent by B£SER_RP\",\"mode\":\"PN\"}"), messages);

        JsonNode raw = run("CDE", "B£SER_RP", "CON", "", "1", "raw text");
        assertTrue(raw.get("data").asText().contains("[CDATA[raw text]]"), raw.toString());
        // P "1" makes the program wait one second, so the measured time is at least 1000 ms.
        assertTrue(raw.get("debugInfo").get("executionTime_ms").asLong() >= 1000, "B£WAIT waits P(1) seconds");
    }

    @Test
    void javaServiceDecodesThroughTheRpgProgram() throws Exception {
        JsonNode one = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("B£SER_DE").withFunction("DEC.OGG")
                .withObj1(FunObject.builder().type("CO").parameter("ACQ").code("")));
        assertEquals(List.of("COACQ|1|Object type COACQ|OG"), rows(one));

        // Two objects separated by '|'; the second has no code, so its row is "|0||CNCOL", with
        // flag 0 and an empty description.
        JsonNode many = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("B£SER_DE").withFunction("DEC.MUL")
                .withINPUT("OBJECTS(CN;COL;ROSSI|CN;COL;)"));
        assertEquals(List.of("ROSSI|1|ROSSI (CNCOL)|CNCOL", "|0||CNCOL"), rows(many));
    }

    @Test
    void programCallerBindsTheEntryParametersByNameAndReturnsThemAll() throws Exception {
        // Only two of the program's entry parameters are passed; the rest still come back.
        LinkedHashMap<String, Value> in = new LinkedHashMap<>();
        in.put("£DECCD", new StringValue("ACQ", false));
        in.put("£DECTP", new StringValue("OG", false));
        // No output stream is needed because the program is called directly, not through a FUN
        // answer.
        LinkedHashMap<String, Value> out = new ProgramCaller(new Fun(), context(), null).call("B£DEC0", in);
        // The keys come back in the program's own parameter order, not in the order they were
        // passed.
        assertEquals(List.of("£DECTP", "£DECPA", "£DECCD", "£DECDO", "£DEC35"), List.copyOf(out.keySet()));
        assertEquals("Object type ACQ|0", out.get("£DECDO").asString().getValue().trim() + "|" + out.get("£DEC35").asString().getValue());

        // a context may come without a user
        ExecutionContext noUser = context();
        noUser.setUser(null);
        assertEquals("Object type ACQ", new ProgramCaller(new Fun(), noUser, null).call("B£DEC0", in).get("£DECDO").asString().getValue().trim());
    }

    /** A request's context: user and environment "standard". */
    static ExecutionContext context() {
        // The user name is left unset; only the environment is chosen.
        ExecutionContext context = new ExecutionContext();
        context.getUser().setEnvironment(TestMicroExecutor.ENVIRONMENT);
        context.setEnv(KokosRpgleConfiguration.getInstance().getEnvironments().get(TestMicroExecutor.ENVIRONMENT));
        return context;
    }

    @Test
    void failingCallFillsTheCallersProgramStatusAndTheCallerGoesOn() throws Exception {
        assertEquals("INFO 100 / 8 = 12.50000", message(run("FBK", "B£SER_RP", "DIV", "", "", "8")));
        // A division by zero in the called program B£DIVI becomes an error message, and the
        // calling service still answers.
        assertEquals("ERROR B£DIVI failed: Division by zero", message(run("FBK", "B£SER_RP", "DIV", "", "", "0")));
    }

    static String message(JsonNode answer) {
        JsonNode message = answer.get("messages").get(0);
        return message.get("gravity").asText() + " " + message.get("message").asText();
    }

    @Test
    void symbolTableKeepsTheVariablesOfASession() throws Exception {
        // The symbol table is turned on only around these calls; the finally block turns it off
        // again for the other tests.
        KokosRpgleConfiguration.getInstance().getSymbolTableConfiguration().setEnabled(true);
        try {
            String session = UUID.randomUUID().toString();
            // Calls with the same session count up, while a new session starts again at "Call 1".
            assertEquals("Call 1", count(session));
            assertEquals("Call 2", count(session));
            assertEquals("Call 1", count(UUID.randomUUID().toString()));
            // B£DIVI has no variables of its own to keep
            assertEquals("INFO 100 / 8 = 12.50000", message(run("FBK", "B£SER_RP", "DIV", "", "", "8")));
        } finally {
            KokosRpgleConfiguration.getInstance().getSymbolTableConfiguration().setEnabled(false);
        }
    }

    static String count(String session) throws Exception {
        ObjectNode body = TestMicroExecutor.body(fun("CDE", "B£SER_RP", "CNT", "", "", ""));
        ((ObjectNode) body.get("context").get("user")).put("sessionId", session);
        String data = TestMicroExecutor.executeFun(body).get("data").asText();
        // Takes the text between "[CDATA[" (7 characters) and " of "; for example "[CDATA[Call 2
        // of …" gives "Call 2".
        return data.substring(data.indexOf("[CDATA[") + 7, data.indexOf(" of "));
    }

    @Test
    void displayReachesTheLogAndChannelsTheirLoggers() throws Exception {
        ch.qos.logback.classic.Logger display = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(JarikoCaller.class);
        ch.qos.logback.classic.Logger data = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("jariko.data");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        display.addAppender(appender);
        data.addAppender(appender);
        // The data logger is raised to DEBUG so variable values are logged; setLevel(null) in the
        // finally block makes it inherit its level again.
        data.setLevel(Level.DEBUG);
        Properties logConfig = KokosRpgleConfiguration.getInstance().getJarikoLogConfig();
        // The previous jariko log settings are saved first and put back in finally.
        KokosRpgleConfiguration.getInstance().setJarikoLogConfig(JarikoLoggerUtils.getInstance().getJarikoLoggingConfiguration());
        try {
            run("TRE", "B£SER_RP", "TRE", "VERDI", "", "");
        } finally {
            KokosRpgleConfiguration.getInstance().setJarikoLogConfig(logConfig);
            data.setLevel(null);
            display.detachAppender(appender);
            data.detachAppender(appender);
        }
        List<String> lines = appender.list.stream().map(e -> e.getLoggerName() + ": " + e.getFormattedMessage().trim()).toList();
        assertTrue(lines.contains(JarikoCaller.class.getName() + ": B£SER_RP TRE VERDI"), lines.toString());
        // Any variable line for £JAXK1 that carries the key VERDI is enough; its exact form is not
        // fixed.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("jariko.data: £JAXK1 = ") && line.contains("VERDI")), lines.toString());
    }

    @Test
    void compilationTriggerDemandCompilesAndNeverInterprets() throws Exception {
        // With the binary removed, the first run must show whether NEVER writes a new one.
        Files.deleteIfExists(BIN.resolve("B£DIVI.bin"));
        KokosRpgleConfiguration.getInstance().setCompilationTrigger(CompilationTrigger.NEVER);
        try {
            // Only the file check below matters; the answer of this run is not examined.
            run("FBK", "B£SER_RP", "DIV", "", "", "4");
        } finally {
            // DEMAND is the setting the other tests run with, so it is restored even if the run
            // throws.
            KokosRpgleConfiguration.getInstance().setCompilationTrigger(CompilationTrigger.DEMAND);
        }
        assertFalse(Files.exists(BIN.resolve("B£DIVI.bin")));
        assertEquals("INFO 100 / 4 = 25.00000", message(run("FBK", "B£SER_RP", "DIV", "", "", "4")));
        // Under DEMAND the program is compiled and its binary starts with the "RPGBIN 1" header
        // line.
        assertTrue(Files.readString(BIN.resolve("B£DIVI.bin")).startsWith("RPGBIN 1\n"));
    }
}
