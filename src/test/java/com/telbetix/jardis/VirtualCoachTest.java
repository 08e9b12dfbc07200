package com.telbetix.jardis;

import static com.telbetix.jardis.TestJardis.open;
import static com.telbetix.jardis.TestJardis.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsServer;
import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.vcoach.openai.LanguageCompletion;
import com.telbetix.jardis.vcoach.openai.VirtualCoach;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

import standin.CompletionsStandIn;
import standin.JardisClient;

/**
 * virtualCoachComplete through the Jardis port, with the completions stand-in as api.openai.com.
 */
class VirtualCoachTest {

    private static JsonNode complete(JardisClient client, Path program, String prompt) throws Exception {
        // Sends the command as a request, so the reply carries either "result" or "error". The
        // edit itself comes back later as a separate server-to-client workspace/applyEdit message.
        return client.request("workspace/executeCommand", Map.of("command", "virtualCoachComplete",
                "arguments", List.of(uri(program), 1.0, 0, prompt)));
    }

    /**
     * The coach as it runs from a packaged jar: its class and template read from a jar.
     */
    private static String completeFromAJar(String prompt) throws Exception {
        // The jar is rebuilt on each call under target/coach, so it always holds the current
        // compiled class and template.
        Path jar = Files.createDirectories(Path.of("target", "coach")).resolve("coach.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String name : List.of("VirtualCoach.class", "rpgle.few-shot.txt")) {
                // Entries keep the package path of VirtualCoach, so the loaded class finds its
                // template relative to its own package. The stream is opened with a relative name,
                // which resolves against the package of VirtualCoach on the test class path.
                out.putNextEntry(new JarEntry(VirtualCoach.class.getPackageName().replace('.', '/') + "/" + name));
                out.write(VirtualCoach.class.getResourceAsStream(name).readAllBytes());
            }
        }
        try (URLClassLoader jarFirst = new URLClassLoader(new URL[]{jar.toUri().toURL()}, VirtualCoach.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only VirtualCoach is defined from the jar, and every other class is delegated to
                // the parent. LanguageCompletion, JardisSession and Consumer therefore stay the
                // test's own types, which getMethod and getConstructor below need in order to
                // match.
                return name.equals(VirtualCoach.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }

            @Override
            public URL getResource(String name) {
                // Resource lookups through this loader search only the jar, so the template the
                // coach reads can only come from the packaged copy.
                return findResource(name);
            }
        }) {
            JardisSession session = new JardisSession();
            session.setOpenAiKey("sk-test");
            Class<?> coach = jarFirst.loadClass(VirtualCoach.class.getName());
            StringBuilder completion = new StringBuilder();
            // Reflection is required because the jar copy is a different Class from the
            // VirtualCoach the test compiled against. Each piece of completion text is appended as
            // the callback receives it.
            coach.getMethod("complete", LanguageCompletion.class, String.class, Consumer.class).invoke(
                    coach.getConstructor(JardisSession.class).newInstance(session), LanguageCompletion.rpgle, prompt, (Consumer<String>) completion::append);
            return completion.toString();
        }
    }

    @Test
    void theCompletionOfThePromptIsInsertedAtThePosition() throws Exception {
        Path folder = TestJardis.workspace("coach", "JASRC/PGM.rpgle", "     C                   SETON                                        LR\n");
        Path program = folder.resolve("JASRC/PGM.rpgle");
        HttpsServer completions = CompletionsStandIn.start(443);
        // Both sessions open on the same folder: "client" carries an openAiKey in its
        // initializationOptions and "keyless" carries none.
        try (JardisClient client = TestJardis.lsp(folder, Map.of("openAiKey", "sk-test"));
             JardisClient keyless = TestJardis.lsp(folder, Map.of())) {
            open(client, program);
            assertTrue(complete(client, program, "show the total").has("result"));
            // JSON Pointer escapes "/" as "~1", so the file URI must be escaped before it can
            // serve as a key under /changes. The "/0" selects the first text edit for that file.
            JsonNode edit = client.waitFor("workspace/applyEdit").at("/params/edit/changes/" + uri(program).replace("/", "~1") + "/0");
            // Start and end are on the same line, so the edit is an insertion rather than a
            // replacement.
            assertEquals(1, edit.at("/range/start/line").asInt());
            assertEquals(1, edit.at("/range/end/line").asInt());
            assertEquals("     D MSG             S             50    INZ('show the total')\n     C     MSG           DSPLY\n",
                    edit.path("newText").asText());
            // The packaged coach must produce exactly the text that the server inserted for the
            // same prompt.
            assertEquals(edit.path("newText").asText(), completeFromAJar("show the total"));

            open(keyless, program);
            // Without a key, the OpenAI error status is passed back as the command's error
            // message.
            assertEquals("HTTP 401 Unauthorized", complete(keyless, program, "show the total").at("/error/message").asText());
            completions.stop(0);
            assertTrue(complete(client, program, "show the total").at("/error/message").asText().contains("api.openai.com"));
        } finally {
            // Runs even when an assertion fails earlier, so port 443 is released for other tests.
            completions.stop(0);
        }
    }
}
