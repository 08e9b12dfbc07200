/*
 * Drives Jardis over its LSP port as an editor would. Documents are opened, edited, saved, renamed
 * and deleted, and the test checks what the server pushes back: publishDiagnostics, applyEdit,
 * showDocument, showMessage and logMessage. It also checks the answers to completion, code action,
 * document link and executeCommand requests. Before each test a fresh workspace with the program
 * and its copy is written, and most tests open their client on it with TestJardis.lsp. Diagnostics
 * are matched by document uri, since the copy and the program both get them, and an error in the
 * copy is reported on the program that includes it.
 */
package com.telbetix.jardis;

import static com.telbetix.jardis.TestJardis.open;
import static com.telbetix.jardis.TestJardis.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.jardis.jariko.lsp.model.RemoteCommand;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.JardisClient;

/**
 * The LSP jobs of Jardis, through its port as an editor sends them, on a workspace with a program
 * PGM including the copy QRPGLESRC,CPY.
 */
class JardisLspTest {

    private static final String PROGRAM = "     D X               S              5  0\n"
            + "      /COPY QRPGLESRC,CPY\n"
            + "     C                   EVAL      X = Y + 1\n"
            + "     C                   SETON                                        LR\n";
    private static final String COPY = "     D Y               S              5  0 INZ(1)\n";

    private Path folder;
    private Path program;
    private Path copy;

    @BeforeEach
    void workspace() throws Exception {
        // Writes both files under a workspace named lsp and returns its root folder.
        folder = TestJardis.workspace("lsp", "JASRC/PGM.rpgle", PROGRAM, "QRPGLESRC/CPY.rpgle", COPY);
        program = folder.resolve("JASRC/PGM.rpgle");
        copy = folder.resolve("QRPGLESRC/CPY.rpgle");
    }

    private static Map<String, Object> document(Path file) {
        return Map.of("uri", uri(file));
    }

    /**
     * Waits for the next diagnostics of this uri only, passing over those published for other
     * files.
     */
    private static JsonNode diagnostics(JardisClient client, Path file) {
        return client.waitFor("textDocument/publishDiagnostics", m -> m.at("/params/uri").asText().equals(uri(file))).at("/params/diagnostics");
    }

    /**
     * Returns the whole response, so a caller can read either the result or the error.
     */
    private static JsonNode execute(JardisClient client, String command, Object... arguments) throws Exception {
        return client.request("workspace/executeCommand", Map.of("command", command, "arguments", List.of(arguments)));
    }

    private static String message(JardisClient client, String method) {
        return client.waitFor(method).at("/params/message").asText();
    }

    /**
     * Reads from disk the file the server asked the editor to show, by turning its file URI into a
     * path.
     */
    private static String shownDocument(JardisClient client) throws Exception {
        return Files.readString(Paths.get(URI.create(client.waitFor("window/showDocument").at("/params/uri").asText())));
    }

    @Test
    void initializeGivesCapabilitiesRegistrationAndWelcome() throws Exception {
        try (JardisClient client = new JardisClient(TestJardis.PORT, true, false)) {
            TestJardis.start();
            JsonNode capabilities = client.request("initialize", Map.of("initializationOptions", Map.of("user", "tester", "env", "standard")))
                    .at("/result/capabilities");
            // The JSON array loses its quotes and gains a space after each comma, so ["a","b"]
            // compares equal to the list text [a, b].
            assertEquals(RemoteCommand.getCommands().toString(), capabilities.at("/executeCommandProvider/commands").toString().replace("\"", "").replace(",", ", "));
            assertEquals("[\"refactor.rewrite\",\"source\"]", capabilities.at("/codeActionProvider/codeActionKinds").toString());
            assertTrue(capabilities.at("/documentLinkProvider/resolveProvider").asBoolean());
            client.notify("initialized", Map.of());
            assertEquals("**/*.rpgle", client.waitFor("client/registerCapability").at("/params/registrations/0/registerOptions/watchers/0/globPattern").asText());
            JsonNode welcome = client.waitFor("window/showMessage");
            // In LSP, message type 3 is Info.
            assertEquals(3, welcome.at("/params/type").asInt());
            assertEquals("Jardis developing mode connected", welcome.at("/params/message").asText());
            assertEquals("Jardis developing mode connected", message(client, "window/logMessage"));
        }
    }

    @Test
    void editingPublishesDiagnosticsAndLinksCopies() throws Exception {
        try (JardisClient client = TestJardis.lsp(folder, Map.of())) {
            Files.writeString(program, PROGRAM.replace("X = Y + 1", "X = Y +"));
            open(client, program);
            JsonNode diagnostics = diagnostics(client, program);
            assertEquals(2, diagnostics.at("/0/range/start/line").asInt());
            assertTrue(diagnostics.at("/0/message").asText().contains("at line 3"), diagnostics.toString());

            // Character 42 is the end of "     C                   EVAL      X = Y +", so
            // inserting " 1" there restores the statement.
            client.notify("textDocument/didChange", Map.of("textDocument", document(program), "contentChanges", List.of(Map.of(
                    "range", Map.of("start", Map.of("line", 2, "character", 42), "end", Map.of("line", 2, "character", 42)), "text", " 1"))));
            client.notify("textDocument/didSave", Map.of("textDocument", document(program), "text", PROGRAM));
            assertEquals(0, diagnostics(client, program).size());
            // After didSave the file on disk holds the saved text again.
            assertEquals(PROGRAM, Files.readString(program));

            JsonNode link = client.request("textDocument/documentLink", Map.of("textDocument", document(program))).at("/result/0");
            assertEquals(1, link.at("/range/start/line").asInt());
            // Character 12 is where QRPGLESRC,CPY starts after "      /COPY ", so the link covers
            // the copy name.
            assertEquals(12, link.at("/range/start/character").asInt());
            // Resolving fills in the target as the copy's file URI.
            assertEquals(uri(copy), client.request("documentLink/resolve", link).at("/result/target").asText());

            open(client, copy);
            // A change without a range replaces the whole copy, here with a Y that has no length.
            client.notify("textDocument/didChange", Map.of("textDocument", document(copy), "contentChanges", List.of(Map.of("text", "     D Y               S\n"))));
            execute(client, "checkIncludingPrograms", uri(copy));
            // The error in the copy reaches the program that includes it, named by copy and line.
            assertEquals("Syntax error in QRPGLESRC,CPY at line 1: length missing", diagnostics(client, program).at("/0/message").asText());
            assertEquals(0, diagnostics(client, copy).at("/0/range/start/line").asInt());
            client.notify("textDocument/didClose", Map.of("textDocument", document(program)));
            // The program is closed, but its link is still answered.
            assertEquals(1, client.request("textDocument/documentLink", Map.of("textDocument", document(program))).path("result").size());
        }
    }

    @Test
    void completionSnippetsAndCodeActions() throws Exception {
        try (JardisClient client = TestJardis.lsp(folder, Map.of())) {
            open(client, program);
            JsonNode items = client.request("textDocument/completion", Map.of("textDocument", document(program),
                    "position", Map.of("line", 0, "character", 5))).at("/result/items");
            JsonNode eval = null;
            for (JsonNode item : items) {
                // Keeps the last item labelled eval; if none has that label, eval stays null and
                // the next line fails.
                eval = item.path("label").asText().equals("eval") ? item : eval;
            }
            assertEquals("C                   EVAL      ${1:TARGET} = ${2:EXPRESSION}\n", eval.path("insertText").asText());
            // In LSP, insertTextFormat 2 marks the text as a snippet, so ${1:TARGET} becomes a tab
            // stop.
            assertEquals(2, eval.path("insertTextFormat").asInt());
            // At character 20 no snippet is offered.
            assertEquals(0, client.request("textDocument/completion", Map.of("textDocument", document(program),
                    "position", Map.of("line", 0, "character", 20))).at("/result/items").size());

            List<String> titles = new ArrayList<>();
            client.request("textDocument/codeAction", Map.of("textDocument", document(copy), "range",
                    Map.of("start", Map.of("line", 0, "character", 0), "end", Map.of("line", 2, "character", 0)))).path("result")
                    .forEach(action -> titles.add(action.path("title").asText() + action.at("/command/arguments")));
            // Format lines carries the uri and the start and end lines as strings.
            assertTrue(titles.contains("Format lines[\"" + uri(copy) + "\",\"0\",\"2\"]"), titles.toString());
            assertTrue(titles.stream().anyMatch(title -> title.startsWith("Check including programs")));
            assertTrue(titles.stream().anyMatch(title -> title.startsWith("Start background indexing")));
            // Indexing is off at this point, so only Start is offered.
            assertFalse(titles.stream().anyMatch(title -> title.startsWith("Stop background indexing") || title.startsWith("Virtual coach")));
        }
    }

    @Test
    void executeCommands() throws Exception {
        try (JardisClient client = TestJardis.lsp(folder, Map.of())) {
            // Keywords and names are in lower case here, to check that format turns them to upper
            // case.
            Files.writeString(program, PROGRAM.replace("EVAL      X = Y + 1", "eval      x = y + 1 + %char('a b')"));
            open(client, program);
            diagnostics(client, program);
            execute(client, "format", uri(program), "2", "2");
            // JSON Pointer writes each "/" inside the uri key as "~1".
            JsonNode edit = client.waitFor("workspace/applyEdit").at("/params/edit/changes/" + uri(program).replace("/", "~1") + "/0");
            // Keywords and names become upper case, while the text inside the quotes is left as
            // is.
            assertEquals("     C                   EVAL      X = Y + 1 + %CHAR('a b')", edit.path("newText").asText());
            assertEquals(2, edit.at("/range/start/line").asInt());

            execute(client, "getAst", uri(program));
            assertTrue(shownDocument(client).contains("\"#type\":\"EvalStmt\""));
            execute(client, "getSource", uri(program));
            // The source comes back with the /COPY line replaced by the copy's text.
            assertTrue(shownDocument(client).startsWith("     D X               S              5  0\n" + COPY));
            execute(client, "getMetadata", uri(program));
            assertTrue(shownDocument(client).contains("\"copies\":[\"QRPGLESRC,CPY\"]"));
            execute(client, "getAst", uri(copy));
            // A copy has no AST, so the request is answered with a message instead.
            assertEquals("You cannot create ast for a copy", message(client, "window/showMessage"));

            execute(client, "getSessionInfo", uri(program));
            // Waits for the log message holding "session infos", passing over other log lines.
            String info = client.waitFor("window/logMessage", m -> m.toString().contains("session infos")).at("/params/message").asText();
            // The session's workspace is the JASRC folder of the opened program.
            assertTrue(info.contains("user: tester\nenv: standard\n") && info.contains("workspace: " + folder.resolve("JASRC")), info);
            execute(client, "getJardisInfo", uri(program));
            assertEquals("Jardis developing mode connected", client.waitFor("window/logMessage", m -> m.toString().contains("Jardis"))
                    .at("/params/message").asText());

            execute(client, "startBackgroundIndexing", uri(program));
            assertEquals("Background indexing enabled", message(client, "window/showMessage"));
            execute(client, "deleteCache", uri(program));
            // deleteCache is refused while background indexing runs, and works once it is stopped.
            assertEquals("Before you have to stop background indexing", message(client, "window/showMessage"));
            execute(client, "stopBackgroundIndexing", uri(program));
            assertEquals("Background indexing disabled", message(client, "window/showMessage"));
            execute(client, "deleteCache", uri(program));
            assertEquals("Cache successfully deleted", message(client, "window/showMessage"));

            JsonNode error = execute(client, "compileAll", uri(program)).path("error");
            // An unknown command is answered with an error, whose message is the one from the
            // enum's valueOf.
            assertEquals("No enum constant com.telbetix.jardis.jariko.lsp.model.RemoteCommand.compileAll", error.path("message").asText());
        }
    }

    @Test
    void libraryPathsOfTheEnvironmentAreThoseOfEachUser() throws Exception {
        // This test does not call TestJardis.lsp before configuring the environment, so it starts
        // Jardis itself.
        TestJardis.start();
        // Each user folder holds its own JASRC, both with the same program.
        Path users = TestJardis.workspace("users", "ann/JASRC/A.rpgle", PROGRAM, "bob/JASRC/B.rpgle", PROGRAM);
        // The LIB path ends in the literal ${USER}, which each session must turn into its own user
        // name.
        KokosRpgleConfiguration.getInstance().getEnvironments().put("perUser", new Environment(new ObjectMapper().readValue(
                "{\"libraries\": {\"LIB\": {\"path\": \"" + users.resolve("${USER}") + "\"}}}", EnvironmentDTO.class)));
        for (String user : List.of("ann", "bob")) {
            try (JardisClient client = TestJardis.lsp(folder, Map.of("user", user, "env", "perUser"))) {
                execute(client, "getSessionInfo", uri(program));
                String info = client.waitFor("window/logMessage", m -> m.toString().contains("session infos")).at("/params/message").asText();
                // ann's session gets users/ann/JASRC, and bob's gets users/bob/JASRC.
                assertTrue(info.contains("provided: " + users.resolve(user + "/JASRC")), info);
            }
        }
    }

    @Test
    void workspaceFileOperations() throws Exception {
        try (JardisClient client = TestJardis.lsp(folder, Map.of())) {
            Path renamed = folder.resolve("JASRC/PGM2.rpgle");
            Map<String, Object> renames = Map.of("files", List.of(Map.of("oldUri", uri(program), "newUri", renamed.toUri().toString())));
            // The rename is announced and then confirmed, as an editor does.
            client.request("workspace/willRenameFiles", renames);
            client.notify("workspace/didRenameFiles", renames);
            assertEquals(1, client.request("textDocument/documentLink", Map.of("textDocument", document(renamed))).path("result").size());
            // The file was moved by the server, so the old path is gone.
            assertFalse(Files.exists(program));
            Files.writeString(renamed, PROGRAM.replace("Y + 1", "Y +"));
            client.notify("workspace/didChangeWatchedFiles", Map.of("changes", List.of(Map.of("uri", uri(renamed), "type", 2),
                    Map.of("uri", uri(renamed), "type", 2))));
            assertEquals(2, diagnostics(client, renamed).at("/0/range/start/line").asInt());

            // the saved copy counts as being checked; the change listed after it is still handled
            open(client, copy);
            client.notify("textDocument/didSave", Map.of("textDocument", document(copy), "text", COPY));
            Files.writeString(renamed, PROGRAM);
            client.notify("workspace/didChangeWatchedFiles", Map.of("changes", List.of(Map.of("uri", uri(copy), "type", 2),
                    Map.of("uri", uri(renamed), "type", 2))));
            // The program's change is still handled after the copy's, so the now-fixed program
            // publishes no diagnostics.
            assertEquals(0, diagnostics(client, renamed).size());

            client.notify("workspace/didDeleteFiles", Map.of("files", List.of(Map.of("uri", uri(renamed)))));
            execute(client, "startBackgroundIndexing", uri(copy));
            assertEquals("Background indexing enabled", message(client, "window/showMessage"));
            // Even a change that adds and removes no folder makes the server ask for the folders
            // again and stop indexing.
            client.notify("workspace/didChangeWorkspaceFolders", Map.of("event", Map.of("added", List.of(), "removed", List.of())));
            client.waitFor("workspace/workspaceFolders");
            assertTrue(message(client, "window/showMessage").startsWith("Background indexing stopped"));
            // didDeleteFiles has removed the file from disk.
            assertFalse(Files.exists(renamed));
        }
    }
}
