package com.telbetix.jardis;

import static com.telbetix.jardis.TestJardis.open;
import static com.telbetix.jardis.TestJardis.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.CompletionsStandIn;
import standin.JardisClient;

/**
 * virtualCoachComplete through the Jardis port, with the completions stand-in as api.openai.com.
 */
class VirtualCoachTest {

    private static JsonNode complete(JardisClient client, Path program, String prompt) throws Exception {
        return client.request("workspace/executeCommand", Map.of("command", "virtualCoachComplete",
                "arguments", List.of(uri(program), 1.0, 0, prompt)));
    }

    @Test
    void theCompletionOfThePromptIsInsertedAtThePosition() throws Exception {
        Path folder = TestJardis.workspace("coach", "JASRC/PGM.rpgle", "     C                   SETON                                        LR\n");
        Path program = folder.resolve("JASRC/PGM.rpgle");
        HttpsServer completions = CompletionsStandIn.start(443);
        try (JardisClient client = TestJardis.lsp(folder, Map.of("openAiKey", "sk-test"));
             JardisClient keyless = TestJardis.lsp(folder, Map.of())) {
            open(client, program);
            assertTrue(complete(client, program, "show the total").has("result"));
            JsonNode edit = client.waitFor("workspace/applyEdit").at("/params/edit/changes/" + uri(program).replace("/", "~1") + "/0");
            assertEquals(1, edit.at("/range/start/line").asInt());
            assertEquals(1, edit.at("/range/end/line").asInt());
            assertEquals("     D MSG             S             50    INZ('show the total')\n     C     MSG           DSPLY\n",
                    edit.path("newText").asText());

            open(keyless, program);
            assertEquals("HTTP 401 Unauthorized", complete(keyless, program, "show the total").at("/error/message").asText());
            completions.stop(0);
            assertTrue(complete(client, program, "show the total").at("/error/message").asText().contains("api.openai.com"));
        } finally {
            completions.stop(0);
        }
    }
}
