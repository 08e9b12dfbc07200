/*
 * Saves, lists, reads and deletes named data of B£MUTE_01 through TestMicroExecutor against the
 * MongoDB started for the class. Every FUN carries the same Obj1 and Obj2, the entry name and this
 * instance's context in P, and the data to save in INPUT. The tests read back either the first
 * message or the DATA cell of an answer's rows. JUnit creates a new instance per test method by
 * default, so each test saves under its own context and sees only its own entries.
 */
package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * B£MUTE_01: data a user saves for a service method, in MongoDB (default_mongodb).
 */
class SaveDataTest {

    // each run saves in a context of its own, so a MongoDB that outlives the tests is no matter
    private final String context = UUID.randomUUID().toString();

    @BeforeAll
    static void start() {
        PeersTestSupport.startMongo();
    }

    /**
     * P is built as Ctx(<context>) Typ(FLT) Nam(<name>); for name S1 it reads Ctx(…) Typ(FLT)
     * Nam(S1), while Obj2 carries the user tester.
     */
    private Fun fun(String function, String name, String input) {
        return Fun.builder().withComponent("EXB").withService("B\u00a3MUTE_01").withFunction(function)
                .withObj1(FunObject.builder().type("").parameter("LOA10_SE").code("ELK.COM"))
                .withObj2(FunObject.builder().type("").parameter("").code("tester"))
                .withP("Ctx(" + context + ") Typ(FLT) Nam(" + name + ")").withINPUT(input);
    }

    private JsonNode run(String function, String name, String input) throws Exception {
        return TestMicroExecutor.executeFun(fun(function, name, input));
    }

    /**
     * Reads the code of one field of a result row.
     */
    private static String cell(JsonNode row, String column) {
        return row.get("fields").get(column).get("telbetixObject").get("code").asText();
    }

    @Test
    void savedDataIsListedReadAndDeleted() throws Exception {
        JsonNode saved = PeersTestSupport.message(run("DTA.SAV", "S1", "Dta(Flt=\"ada\")"));
        assertEquals("Data saved", saved.get("message").asText());
        assertEquals("INFO", saved.get("gravity").asText());
        run("DTA.SAV", "S2", "Dta(Flt=\"bruno\")");
        // Saving S1 a second time replaces the first entry: the list below has two rows and S1
        // holds carla.
        run("DTA.SAV", "S1", "Dta(Flt=\"carla\")");

        JsonNode rows = run("DTA.LIS", "", "").get("rows");
        assertEquals(2, rows.size());
        Set<String> names = new TreeSet<>();
        for (JsonNode row : rows) {
            names.add(cell(row, "DESCRIPTION"));
            assertEquals("tester", cell(row, "USER"));
            // CODE is 24 lowercase hexadecimal digits.
            assertTrue(cell(row, "CODE").matches("[0-9a-f]{24}"));
            assertEquals(cell(row, "DESCRIPTION").equals("S1") ? "Flt=\"carla\"" : "Flt=\"bruno\"", cell(row, "DATA"));
        }
        assertEquals(Set.of("S1", "S2"), names);

        assertEquals("Flt=\"bruno\"", cell(run("DTA.GET", "S2", "").get("rows").get(0), "DATA"));

        // The first deletion succeeds; the second answers a WARNING that S2 does not exist, and
        // reading S2 then gives zero rows.
        JsonNode deleted = PeersTestSupport.message(run("DTA.DEL", "S2", ""));
        assertEquals("S2 deleted", deleted.get("message").asText());
        JsonNode missing = PeersTestSupport.message(run("DTA.DEL", "S2", ""));
        assertEquals("S2 does not exist", missing.get("message").asText());
        assertEquals("WARNING", missing.get("gravity").asText());
        assertEquals(0, run("DTA.GET", "S2", "").get("rows").size());
    }

    @Test
    void inputDtaPairsAreTheSavedData() throws Exception {
        // Only the content of Dta(..) is saved, pairs kept as written including the empty C;
        // Other(z) is ignored.
        run("DTA.SAV", "PAIRS", "Dta(A=\"1\" B=\"x y\" C=\"\") Other(z)");
        assertEquals("A=\"1\" B=\"x y\" C=\"\"", cell(run("DTA.GET", "PAIRS", "").get("rows").get(0), "DATA"));

        // An empty INPUT saves an empty string over the earlier pairs.
        run("DTA.SAV", "PAIRS", "");
        assertEquals("", cell(run("DTA.GET", "PAIRS", "").get("rows").get(0), "DATA"));

        // an INPUT without Dta(..) saves no data; a deletion without a name is refused
        run("DTA.SAV", "PAIRS", "Dta(A=\"1\")");
        // The save still reports Data saved, and the stored DATA becomes empty, replacing A="1".
        assertEquals("Data saved", PeersTestSupport.message(run("DTA.SAV", "PAIRS", "Flt(x)")).get("message").asText());
        assertEquals("", cell(run("DTA.GET", "PAIRS", "Flt(x)").get("rows").get(0), "DATA"));
        assertEquals("ERROR", PeersTestSupport.message(TestMicroExecutor.executeFun(
                fun("DTA.DEL", "", "").withP("Ctx(" + context + ")"))).get("gravity").asText());
    }

    @Test
    void mongoDbDownAnswersAnError() throws Exception {
        JsonNode answer = PeersTestSupport.executeWithPeersDown(fun("DTA.SAV", "S1", "Dta(Flt=\"ada\")"));
        assertEquals("ERROR", PeersTestSupport.message(answer).get("gravity").asText());
        assertTrue(PeersTestSupport.message(answer).get("message").asText().contains("127.0.0.1:1"));
    }
}
