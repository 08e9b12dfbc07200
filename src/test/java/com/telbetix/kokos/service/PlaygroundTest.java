/*
 * Exercises MU_249_05: RST.DSL resets the user's DSL git workspace to origin/develop, and RST.DAT
 * reloads the playground data in the relational database and in MongoDB. The DSL test builds a
 * repository and its bare origin with JGit under target/playground-git, and passes the workspace
 * path to the service through the request context. The data test changes both databases directly
 * and checks that a second reset restores the rows and document counts. MongoDB is started for the
 * class when its port is free, and each error case is checked after its success case.
 */
package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.URIish;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MU_249_05: the user's DSL workspace back to origin/develop, the playground data back to the
 * scripts'.
 */
class PlaygroundTest {

    /**
     * A fixed path, so the DSL test first deletes whatever an earlier run left there.
     */
    private static final Path GIT = Path.of("target/playground-git");

    @BeforeAll
    static void start() {
        PeersTestSupport.startMongo();
    }

    private static Fun fun(String function) {
        return Fun.builder().withComponent("FBK").withService("MU_249_05").withFunction(function);
    }

    @Test
    void dslWorkspaceIsRestoredToOriginDevelop() throws Exception {
        if (Files.exists(GIT)) {
            try (Stream<Path> paths = Files.walk(GIT)) {
                // Reverse order visits files before their directories, since File.delete cannot
                // remove a directory that still has entries.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // origin: a bare clone of a first commit on develop; the workspace then commits on develop
        // without pushing, works on another branch and leaves a file untracked
        Path workspace = GIT.resolve("users-workspace/tester/kokos-dsl");
        Path origin = GIT.resolve("kokos-dsl.git");
        try (Git git = Git.init().setInitialBranch("develop").setDirectory(workspace.toFile()).call()) {
            Files.writeString(workspace.resolve("A.set"), "origin\n");
            git.add().addFilepattern("A.set").call();
            // Signing is switched off so the commit does not depend on a signing setup of the
            // machine.
            git.commit().setMessage("first").setSign(false).call();
            // Cloned right after the first commit, so the bare origin holds only A.set with
            // origin; close releases the clone's handle.
            Git.cloneRepository().setBare(true).setURI(workspace.toUri().toString()).setDirectory(origin.toFile()).call().close();
            git.remoteAdd().setName("origin").setUri(new URIish(origin.toUri().toString())).call();
            // Fetching gives the workspace an origin/develop ref pointing at the first commit, the
            // state the reset is checked against.
            git.fetch().setRemote("origin").call();
            Files.writeString(workspace.resolve("A.set"), "local\n");
            // setAll stages the changed tracked file; this commit is never pushed, so local
            // develop is one commit ahead of origin.
            git.commit().setAll(true).setMessage("local").setSign(false).call();
            // The workspace is left on feature with an untracked B.set, so the reset must change
            // branch and drop untracked files as well.
            git.checkout().setCreateBranch(true).setName("feature").call();
            Files.writeString(workspace.resolve("B.set"), "untracked\n");
        }

        // The request's environment gets a KOKOS_DSL library mapped to the workspace, which is how
        // the service finds the directory.
        ObjectNode body = TestMicroExecutor.body(fun("RST.DSL"));
        ((ObjectNode) body.get("context")).putObject("env").putObject("libraries").putObject("KOKOS_DSL")
                .put("path", workspace.toString()).put("repo", "https://github.com/telbetix/kokos-dsl");
        JsonNode message = PeersTestSupport.message(TestMicroExecutor.executeFun(body));
        assertEquals("INFO", message.get("gravity").asText());
        // The reset answers INFO naming the workspace path, A.set is back to its origin text,
        // B.set is gone and the branch is develop again.
        assertTrue(message.get("message").asText().endsWith(workspace.toString()));
        assertEquals("origin\n", Files.readString(workspace.resolve("A.set")));
        assertFalse(Files.exists(workspace.resolve("B.set")));
        try (Git git = Git.open(workspace.toFile())) {
            assertEquals("develop", git.getRepository().getBranch());
        }

        // the example environment has no workspace of the user
        message = PeersTestSupport.message(TestMicroExecutor.executeFun(fun("RST.DSL")));
        // Without the library mapping the example environment has no such directory, and the
        // service answers an ERROR.
        assertEquals("ERROR", message.get("gravity").asText());
        assertTrue(message.get("message").asText().startsWith("Unable to find the directory mapped"));
    }

    @Test
    void playgroundDataIsReset() throws Exception {
        // A first reset puts both databases in a known state before they are changed below.
        assertEquals("INFO", PeersTestSupport.message(TestMicroExecutor.executeFun(fun("RST.DAT"))).get("gravity").asText());
        // Connects straight to the local MySQL on 3306 as root with an empty password, and to
        // MongoDB on 27017, to change the data behind the service's back.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/db", "root", "");
             Statement statement = connection.createStatement();
             MongoClient mongo = MongoClients.create("mongodb://127.0.0.1:27017")) {
            MongoDatabase playground = mongo.getDatabase("playground");
            // One customer row is removed and one extra document added, so the second reset has
            // something to undo in each database.
            statement.executeUpdate("DELETE FROM PLG_CUSTOMERS WHERE CODE = 'C001'");
            playground.getCollection("CNCLI").insertOne(new Document("code", "X"));

            assertEquals("INFO", PeersTestSupport.message(TestMicroExecutor.executeFun(fun("RST.DAT"))).get("gravity").asText());
            try (ResultSet rows = statement.executeQuery("SELECT CODE FROM PLG_CUSTOMERS ORDER BY CODE")) {
                assertTrue(rows.next());
                // C001 sorts first again and the table counts 3 rows, so the deleted row is back
                // and nothing is duplicated.
                assertEquals("C001", rows.getString(1));
            }
            try (ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM PLG_CUSTOMERS")) {
                count.next();
                assertEquals(3, count.getInt(1));
            }
            // CNCLI is back to 3 documents, so the extra one was dropped, and the two other
            // collections hold 2 each.
            assertEquals(3, playground.getCollection("CNCLI").countDocuments());
            assertEquals(2, playground.getCollection("MU250001").countDocuments());
            assertEquals(2, playground.getCollection("MU250002").countDocuments());
        }

        // With the data sources on closed ports the reset answers an ERROR message.
        JsonNode down = PeersTestSupport.message(PeersTestSupport.executeWithPeersDown(fun("RST.DAT")));
        assertEquals("ERROR", down.get("gravity").asText());
    }
}
