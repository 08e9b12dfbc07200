/*
 * Drives a running Jardis over its DAP port through JardisClient, in the order an editor uses:
 * initialize, launch or attach, setBreakpoints, configurationDone, then a stopped event answered
 * with stackTrace, evaluate, stepping and setVariable. The helpers assert that each response
 * succeeded, then read its body, a string of verified lines, or the top frame. One test attaches
 * to a session id and runs FUNs through TestMicroExecutor on other threads, checking that only
 * FUNs of that session stop. TestJardis is started once for the whole class.
 */
package com.telbetix.jardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.JardisClient;

/**
 * The DAP jobs of Jardis, through its port as an editor sends them, on the example program DBGDEMO
 * (its copy QRPGLESRC,DBGCPY sets STEP to 10; TOTAL sums COUNT * STEP for COUNT 1 to 3, line 14
 * sends it as the code of a tree node).
 */
class JardisDapTest {

    /**
     * The paths are absolute because frame source paths are compared with PROGRAM and COPY as
     * plain strings.
     */
    private static final Path LIBRARY = Paths.get("example/libraries/KOKOS_STD").toAbsolutePath();
    private static final String PROGRAM = LIBRARY.resolve("JASRC/DBGDEMO.rpgle").toString();
    private static final String COPY = LIBRARY.resolve("QRPGLESRC/DBGCPY.rpgle").toString();

    @BeforeAll
    static void start() throws Exception {
        TestJardis.start();
    }

    /**
     * Any response whose success is false fails the test, with the full response as the message.
     */
    private static JsonNode body(JardisClient client, String command, Object arguments) throws Exception {
        JsonNode response = client.request(command, arguments);
        assertTrue(response.path("success").asBoolean(), response.toString());
        return response.path("body");
    }

    private static String verified(JardisClient client, String path, Integer... lines) throws Exception {
        StringBuilder verified = new StringBuilder();
        body(client, "setBreakpoints", Map.of("source", Map.of("path", path), "breakpoints",
                List.of(lines).stream().map(line -> Map.of("line", line)).toList())).path("breakpoints")
                .forEach(breakpoint -> verified.append(breakpoint.path("line").asInt()).append(breakpoint.path("verified").asBoolean() ? "+ " : "- "));
        return verified.toString().trim();
    }

    /**
     * Fails unless the next stopped event has the expected reason, then returns frame 0 of thread
     * 1.
     */
    private static JsonNode topFrame(JardisClient client, String reason) throws Exception {
        assertEquals(reason, client.waitFor("stopped").at("/body/reason").asText());
        return body(client, "stackTrace", Map.of("threadId", 1)).at("/stackFrames/0");
    }

    /**
     * The frame id scopes the expression, so names resolve against the stopped program.
     */
    private static String evaluate(JardisClient client, JsonNode frame, String expression) throws Exception {
        return body(client, "evaluate", Map.of("expression", expression, "frameId", frame.path("id").asInt())).path("result").asText();
    }

    /**
     * Builds a TRE FUN for service DBGDEMO whose context user carries the given session id, and
     * runs it on the common pool. The result is the code of the first child's content, which
     * DBGDEMO sets from TOTAL.
     */
    private static CompletableFuture<JsonNode> funOfSession(String sessionId) {
        ObjectNode request = TestMicroExecutor.body(Fun.builder().withComponent("TRE").withService("DBGDEMO").withFunction("X"));
        ((ObjectNode) request.at("/context/user")).put("sessionId", sessionId);
        return CompletableFuture.supplyAsync(() -> {
            try {
                return TestMicroExecutor.executeFun(request).at("/children/0/content/code");
            } catch (Exception e) {
                // supplyAsync takes a Supplier, which cannot throw checked exceptions, so they are
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void launchStopsStepsChangesAndTerminates() throws Exception {
        try (JardisClient client = new JardisClient(TestJardis.PORT, false, false)) {
            assertTrue(body(client, "initialize", Map.of("adapterID", "jardis")).path("supportsConfigurationDoneRequest").asBoolean());
            body(client, "launch", Map.of("program", PROGRAM, "user", "tester", "env", "standard"));
            client.waitFor("initialized");
            assertEquals("12+ 13-", verified(client, PROGRAM, 12, 13));
            assertEquals("1- 2+", verified(client, COPY, 1, 2));
            body(client, "configurationDone", Map.of());

            JsonNode frame = topFrame(client, "breakpoint");
            assertEquals(COPY, frame.at("/source/path").asText());
            assertEquals(2, frame.path("line").asInt());
            JsonNode threads = body(client, "threads", Map.of()).path("threads");
            assertEquals(1, threads.size());
            int variables = body(client, "scopes", Map.of("frameId", frame.path("id").asInt())).at("/scopes/0/variablesReference").asInt();
            assertTrue(body(client, "variables", Map.of("variablesReference", variables)).path("variables").toString()
                    .contains("{\"name\":\"STEP\",\"value\":\"0\""));

            body(client, "next", Map.of());
            frame = topFrame(client, "step");
            assertEquals(PROGRAM + ":10", frame.at("/source/path").asText() + ":" + frame.path("line").asInt());
            // The lower-case name still finds STEP, now 10 because the copy's assignment has run.
            assertEquals("10", evaluate(client, frame, "step"));
            body(client, "stepIn", Map.of());
            assertEquals(11, topFrame(client, "step").path("line").asInt());
            body(client, "continue", Map.of());
            frame = topFrame(client, "breakpoint");
            assertEquals(12, frame.path("line").asInt());
            // The frame id serves as the variablesReference, and the reply echoes the new value.
            assertEquals("100", body(client, "setVariable", Map.of("variablesReference", frame.path("id").asInt(), "name", "step", "value", "100"))
                    .path("value").asText());
            // "get src" answers with the program text, including the unexpanded /COPY line.
            assertTrue(evaluate(client, frame, "get src").contains("      /COPY QRPGLESRC,DBGCPY\n"));

            // This reply lists only 14, since the program's breakpoints are now those of this
            // request alone.
            assertEquals("14+", verified(client, PROGRAM, 14));
            body(client, "continue", Map.of());
            // TOTAL is 600 because STEP is now 100: 1*100 + 2*100 + 3*100.
            assertEquals("600", evaluate(client, topFrame(client, "breakpoint"), "TOTAL"));
            body(client, "continue", Map.of());
            client.waitFor("terminated");
        }
    }

    @Test
    void clearedBreakpointsAndADisconnectStopTheProgramNoMore() throws Exception {
        try (JardisClient client = new JardisClient(TestJardis.PORT, false, false)) {
            body(client, "launch", Map.of("program", PROGRAM, "user", "tester", "env", "standard"));
            client.waitFor("initialized");
            // Both program lines hold statements, so both are verified.
            assertEquals("12+ 14+", verified(client, PROGRAM, 12, 14));
            assertEquals("2+", verified(client, COPY, 2));
            // An empty list leaves the copy with no breakpoints and gives the empty string.
            assertEquals("", verified(client, COPY));
            body(client, "configurationDone", Map.of());

            JsonNode frame = topFrame(client, "breakpoint");
            assertEquals(PROGRAM + ":12", frame.at("/source/path").asText() + ":" + frame.path("line").asInt());
            body(client, "next", Map.of());
            topFrame(client, "step");
            body(client, "disconnect", Map.of());
            client.waitFor("terminated");
        }
    }

    @Test
    void launchingACopySaysItCannotRun() throws Exception {
        try (JardisClient client = new JardisClient(TestJardis.PORT, false, false)) {
            body(client, "launch", Map.of("program", COPY, "user", "tester", "env", "standard"));
            // The launch request itself succeeds, and the refusal arrives as an output event.
            assertEquals("A copy cannot be run", client.waitFor("output").at("/body/output").asText());
            body(client, "configurationDone", Map.of());
        }
    }

    @Test
    void attachStopsTheFunsOfItsJobUntilDisconnect() throws Exception {
        try (JardisClient client = new JardisClient(TestJardis.PORT, false, false)) {
            body(client, "initialize", Map.of("adapterID", "jardis"));
            // Only FUNs whose context user has sessionId s1 belong to the attached job.
            body(client, "attach", Map.of("jobId", "s1", "name", "tester", "user", "tester", "env", "standard"));
            client.waitFor("initialized");
            assertEquals("14+", verified(client, PROGRAM, 14));
            body(client, "configurationDone", Map.of());

            // Session s2 is not debugged, so its FUN runs through and returns 60, that is 10 * (1
            // + 2 + 3).
            assertEquals("60", funOfSession("s2").get(20, TimeUnit.SECONDS).asText());
            CompletableFuture<JsonNode> debugged = funOfSession("s1");
            JsonNode frame = topFrame(client, "breakpoint");
            assertEquals("60", evaluate(client, frame, "TOTAL"));
            body(client, "setVariable", Map.of("variablesReference", frame.path("id").asInt(), "name", "TOTAL", "value", "7"));
            // The FUN of session s1 stays blocked while its program is stopped.
            assertFalse(debugged.isDone());
            body(client, "continue", Map.of());
            assertEquals("7", debugged.get(20, TimeUnit.SECONDS).asText());

            body(client, "disconnect", Map.of());
            // After disconnect, FUNs of s1 run to the end again and return 60.
            assertEquals("60", funOfSession("s1").get(20, TimeUnit.SECONDS).asText());
        }
    }
}
