/*
 * Drives the entity services end to end: each test builds a Fun request (component, service,
 * function, first object and INPUT or P), sends it through TestMicroExecutor.executeFun, and reads
 * the rows, columns, children or messages of the JSON answer. The @BeforeAll step starts the
 * executor and resets the CN COL codes TA1 to TD4, so the tests that read these codes rely on the
 * three rows created there and on TD4 being absent at first. Some tests also work on MongoDB or
 * MariaDB directly or call the B£OAV0 RPG program through ProgramCaller. Two tests compile their
 * own entity class into a library under target.
 */
package com.telbetix.kokos.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.StringValue;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The services and programs over entities, through the ME as a client or an RPG program calls
 * them, on the example entities and the rows made here.
 */
class EntityServicesTest {

    /**
     * Runs once before any test, and the executor must be up before any fun call. Deleting first
     * makes the creates repeatable across runs, since a second create of an existing code ends in
     * an error, as the import test shows with "Duplicate entry". TD4 is deleted but not recreated,
     * so the import test starts without it.
     */
    @BeforeAll
    static void collaborators() throws Exception {
        TestMicroExecutor.start();
        // EntityManager is AutoCloseable, and the try block closes it once the rows exist.
        try (EntityManager em = new EntityManager(EntityTestSupport.context(), "CN", "COL")) {
            for (String code : new String[] {"TA1", "TB2", "TC3", "TD4"}) {
                em.delete(new EntityContext(), code);
            }
            // Values are keyed by OAV id: I/01 is the description that autocomplete and tooltips
            // return, I/03 a date in yyyymmdd form, I/04 the 0/1 flag the grid test filters on,
            // and I/05 a number.
            em.create(new EntityContext(), "TA1", Map.of("I/01", "Ada Ferri", "I/03", "20240501", "I/04", "1", "I/05", "38"));
            em.create(new EntityContext(), "TB2", Map.of("I/01", "Bruno Galli", "I/03", "20230115", "I/04", "0", "I/05", "20"));
            em.create(new EntityContext(), "TC3", Map.of("I/01", "Carla Neri", "I/03", "20220301", "I/04", "1", "I/05", "30"));
        }
    }

    /**
     * Shorthand for a request whose first object has type t, parameter p and code k, with the text
     * as INPUT; an empty function string is passed through as it is.
     */
    private static JsonNode fun(String component, String service, String function, String t, String p, String k, String input) throws Exception {
        return TestMicroExecutor.executeFun(Fun.builder().withComponent(component).withService(service).withFunction(function)
                .withObj1(FunObject.builder().type(t).parameter(p).code(k)).withINPUT(input));
    }

    /**
     * Reads the telbetixObject of a field in the given row of a data-table answer; a missing row
     * or field makes a later chained get throw a NullPointerException, which fails the test.
     */
    private static JsonNode cell(JsonNode answer, int row, String name) {
        return answer.get("rows").get(row).get("fields").get(name).get("telbetixObject");
    }

    /**
     * Reads the content of a child of a tree answer, as the TRE component returns it.
     */
    private static JsonNode node(JsonNode answer, int child) {
        return answer.get("children").get(child).get("content");
    }

    @Test
    void autocompleteListsTheClassesEntitiesMatchingK() throws Exception {
        // K is matched against descriptions without regard to case, so "carla n" finds only TC3,
        // and RPa caps the number of rows returned.
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOA10_SE")
                .withFunction("ELK.COM").withObj1(FunObject.builder().type("CN").parameter("COL")).withP("K(carla n) RPa(10)"));
        assertEquals(1, answer.get("rows").size());
        assertEquals("TC3", cell(answer, 0, "ID_LI").get("code").asText());
        assertEquals("Carla Neri", cell(answer, 0, "ID_DE").get("text").asText());

        // K(t) matches more than two entities, so RPa(2) cuts the list to two rows and the answer
        // carries the truncation message.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOA10_SE")
                .withFunction("ELK.COM").withObj1(FunObject.builder().type("CN").parameter("COL")).withP("K(t) RPa(2)"));
        assertEquals(2, answer.get("rows").size());
        assertEquals("Data can be truncated, 2 records loaded!", answer.get("messages").get(0).get("message").asText());

        // The same service under the TRE component answers as a tree with one child per match.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("TRE").withService("LOA10_SE")
                .withFunction("ELK.COM").withObj1(FunObject.builder().type("CN").parameter("COL")).withP("K(galli)"));
        assertEquals(1, answer.get("children").size());
        assertEquals("Bruno Galli", node(answer, 0).get("text").asText());
    }

    @Test
    void gridOfAClassHasAComponentPerOavFromBK04G() throws Exception {
        // The filter keeps rows whose I/02 begins with T and whose I/04 is 1, which is TA1 and TC3
        // but not TB2, whose I/04 is 0.
        JsonNode answer = fun("EXB", "LOA10_SE", "", "OG", "", "CNCOL", "Filter(I/02;BG;T|I/04;EQ;1) OavCodeAsDesc(yes) Nk01(1)");
        // Column 0 is the object itself and the OAV columns follow it; I/03 appears under the code
        // "hired", edited with an Acp, and the next column uses a Cmb that shows descriptions
        // only.
        JsonNode columns = answer.get("columns");
        assertEquals("OBJ", columns.get(0).get("code").asText());
        assertTrue(columns.get(0).get("fill").isNull());
        assertEquals("hired", columns.get(3).get("code").asText());
        assertEquals("Acp", columns.get(3).get("cmp").asText());
        assertEquals("Cmb", columns.get(4).get("cmp").asText());
        assertEquals("DescrMode(DescOnly)", columns.get(4).get("extension").asText());
        assertEquals(2, answer.get("rows").size());
        assertEquals("TA1", cell(answer, 0, "OBJ").get("code").asText());
        assertEquals("20240501", cell(answer, 0, "hired").get("code").asText());

        // SC is a contains match that ignores case, so "galli" finds only TB2.
        answer = fun("TRE", "LOA10_SE", "", "OG", "", "CNCOL", "Filter(I/01;SC;galli)");
        assertEquals(1, answer.get("children").size());
        assertEquals("TB2", node(answer, 0).get("code").asText());
    }

    @Test
    void tooltipOfAnEntityWithItsActions() throws Exception {
        // MAT.ALL returns the entity as one row keyed by OAV id, plus a popup tree of its actions
        // whose exec has [T1], [P1] and [K1] filled with the entity's type, parameter and code.
        JsonNode answer = fun("EXB", "WESER_23", "MAT.ALL", "CN", "COL", "TA1", "");
        assertEquals("Ada Ferri", cell(answer, 0, "I/01").get("code").asText());
        assertEquals("1", cell(answer, 0, "I/04").get("code").asText());
        assertEquals("F(EXB;B\u00a3SER_63;OAV.ROW) 1(CN;COL;TA1)",
                answer.get("uiPopup").get("treeNode").get("children").get(0).get("content").get("exec").asText());
    }

    @Test
    void oavsOfAClassAndOneOavOfManyCodes() throws Exception {
        // LIS.GER lists the OAVs of the class given as OG code CNCOL (type CN, then parameter
        // COL); the third one, I/03, carries its data type as its parameter.
        JsonNode answer = fun("TRE", "LOSER_25", "LIS.GER", "OG", "", "CNCOL", "");
        assertEquals(5, answer.get("children").size());
        assertEquals("D8*YYMD", node(answer, 2).get("parameter").asText());
        assertEquals("I/03", node(answer, 2).get("code").asText());

        // GET.GER reads the OAV named by the second object for each code in the pipe-separated
        // INPUT, one row per code in input order. The unknown NOPE gives an empty value, not an
        // error or a dropped row.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOSER_25").withFunction("GET.GER")
                .withObj1(FunObject.builder().type("OG").code("CNCOL")).withObj2(FunObject.builder().code("I/01"))
                .withINPUT("TC3|NOPE|TA1"));
        assertEquals("Carla Neri", cell(answer, 0, "DESCRI").get("text").asText());
        assertEquals("", cell(answer, 1, "DESCRI").get("code").asText());
        assertEquals("Ada Ferri", cell(answer, 2, "DESCRI").get("text").asText());
    }

    @Test
    void detailRowAndEmptyGridOfAnEntity() throws Exception {
        // OAV.ROW marks which columns show in tooltips: column 3 does and column 4 does not.
        JsonNode answer = fun("EXB", "B\u00a3SER_63", "OAV.ROW", "CN", "COL", "TB2", "");
        assertTrue(answer.get("columns").get(3).get("tooltip").asBoolean());
        assertFalse(answer.get("columns").get(4).get("tooltip").asBoolean());
        assertEquals("Bruno Galli", cell(answer, 0, "I/01").get("text").asText());
        assertEquals("20", cell(answer, 0, "I/05").get("code").asText());

        // For TB2, RIS.OAV answers with a message of gravity WARNING, and only the gravity is
        // checked.
        answer = fun("EXB", "B\u00a3SER_63", "RIS.OAV", "CN", "COL", "TB2", "");
        assertEquals("WARNING", answer.get("messages").get(0).get("gravity").asText());

        // For code NEW, OAV.GRI returns a blank row in which only I/02 is set, to NEW.
        answer = fun("EXB", "B\u00a3SER_63", "OAV.GRI", "CN", "COL", "NEW", "");
        assertEquals("NEW", cell(answer, 0, "I/02").get("code").asText());
        assertEquals("", cell(answer, 0, "I/01").get("code").asText());
    }

    @Test
    void actionsOfAnEntity() throws Exception {
        // JATRE_06C lists the entity's actions as tree nodes whose exec is already resolved for
        // TC3.
        JsonNode answer = fun("TRE", "JATRE_06C", "", "CN", "COL", "TC3", "");
        assertEquals("Details", node(answer, 0).get("text").asText());
        assertEquals("F(EXB;B\u00a3SER_63;OAV.ROW) 1(CN;COL;TC3)", node(answer, 0).get("exec").asText());

        // An unknown code is reported as an ERROR message in the answer, not as a failed call.
        answer = fun("TRE", "JATRE_06C", "", "CN", "COL", "NOPE", "");
        assertEquals("ERROR", answer.get("messages").get(0).get("gravity").asText());
        assertEquals("Entity CNCOL NOPE not found", answer.get("messages").get(0).get("message").asText());

        // A document without the id field gives an entity without code, its actions an empty K.
        ExecutionContext context = EntityTestSupport.context(EntityTestSupport.library("entity-actions", "TTAC",
                "import com.telbetix.kokos.entities.annotations.*;",
                "@TelbetixObj(type = \"TTAC\", description = \"Tasks\")",
                "@Collection(dataSourceId = \"default_mongodb\", name = \"tasks\")",
                "public class TTAC {",
                "  @Id @TelbetixOav(id = \"I/01\", type = \"\", description = \"Code\") @DocumentField(key = \"code\") String code;",
                "  @TelbetixOav(id = \"I/02\", type = \"\", description = \"Text\") @DocumentField(key = \"text\") String text;",
                "  @Action(id = \"DET\", description = \"Details\", exec = \"F(EXB;B\u00a3SER_63;OAV.ROW) 1([T1];[P1];[K1])\", icon = \"\")",
                "  public void details() {}",
                "}"));
        // Clearing the collection first makes the single inserted document the one that find
        // returns first.
        try (MongoClient mongo = MongoClients.create("mongodb://127.0.0.1:27017")) {
            MongoCollection<Document> tasks = mongo.getDatabase("db").getCollection("tasks");
            tasks.deleteMany(new Document());
            tasks.insertOne(new Document("text", "Call Bruno"));
        }
        // TTAC splits into type TT and parameter AC, which is what [T1] and [P1] become in the
        // exec.
        try (EntityManager em = new EntityManager(context, "TT", "AC")) {
            Iterator<Entity> it = em.find(new EntityContext());
            assertEquals("F(EXB;B\u00a3SER_63;OAV.ROW) 1(TT;AC;)", it.next().getActions().get("DET").getExec());
        }
    }

    /** The connections open on the MariaDB database of the example entities. */
    private static long connections() throws Exception {
        // Counts the server processes whose current database is db. This connection opens with no
        // default database, so it is not counted itself.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'db'")) {
            count.next();
            return count.getLong(1);
        }
    }

    @Test
    void importCreatesUpdatesAndDeletesThroughBK89G() throws Exception {
        // Connections that nothing holds are closed once collected: those of earlier tests go first.
        System.gc();
        // The pause gives the collection time to finish before the baseline count is taken.
        Thread.sleep(500);
        long open = connections();
        // AziExe(01) creates TD4 from the InzDat values; RetCod reports *SUCCESS and RetOgg the
        // code.
        JsonNode answer = fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "COL", "TD4", "AziExe(01) InzDat(I/01(Dario Riva) I/04(1))");
        assertEquals("*SUCCESS", cell(answer, 0, "RetCod").get("code").asText());
        assertEquals("TD4", cell(answer, 0, "RetOgg").get("code").asText());

        // A second AziExe(01) on TD4 fails: RetCod is *ERROR and RetDes carries the database's
        // duplicate-key text.
        answer = fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "COL", "TD4", "AziExe(01) InzDat(I/01(Again))");
        assertEquals("*ERROR", cell(answer, 0, "RetCod").get("code").asText());
        assertTrue(cell(answer, 0, "RetDes").get("code").asText().startsWith("Duplicate entry"));

        // AziExe(02) updates only the OAVs given, and MAT.PRI then reads back the new I/01 and
        // I/05.
        fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "COL", "TD4", "AziExe(02) InzDat(I/01(Dario Riva Neri) I/05(12))");
        answer = fun("EXB", "WESER_23", "MAT.PRI", "CN", "COL", "TD4", "");
        assertEquals("Dario Riva Neri", cell(answer, 0, "I/01").get("code").asText());
        assertEquals("12", cell(answer, 0, "I/05").get("code").asText());

        // AziExe(04) deletes TD4, after which findById throws with the not-found message.
        answer = fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "COL", "TD4", "AziExe(04)");
        assertEquals("*SUCCESS", cell(answer, 0, "RetCod").get("code").asText());
        try (EntityManager em = new EntityManager(EntityTestSupport.context(), "CN", "COL")) {
            assertEquals("Entity CNCOL TD4 not found", assertThrows(Exception.class, () -> em.findById(new EntityContext(), "TD4")).getMessage());
        }
        // Every call released the connections it opened.
        assertTrue(connections() <= open);
    }

    @Test
    void rpgReadsAnOavThroughBOAV0() throws Exception {
        ExecutionContext context = EntityTestSupport.context();
        // The Fun is empty, so the RPG program is called directly with the context, and its output
        // stream is discarded.
        ProgramCaller caller = new ProgramCaller(new Fun(), context, OutputStream.nullOutputStream());
        RpgProgramHelper helper = caller.getRpgProgramHelper("B\u00a3OAV0");
        RpgProgramHelper.ProgramEntry entry = helper.newProgramEntry();
        // Asks B£OAV0, with function ATT and method VTS, for attribute I/01 of CN COL TA1.
        Map<String, String> input = Map.of("\u00a3OAVFU", "ATT", "\u00a3OAVME", "VTS", "\u00a3OAVT1", "CN",
                "\u00a3OAVP1", "COL", "\u00a3OAVC1", "TA1", "\u00a3OAVAT", "I/01");
        // Each input is set into the entry's field of the same name as a StringValue before the
        // call.
        input.forEach((name, value) -> entry.setValue(name, new StringValue(value, false)));
        // The returned params are wrapped back into an entry so outputs can be read by name. The
        // value comes in £OAVOV and in subfield £OAVO_VAES of £OAVDO, and £OAV35 is 0 when it is
        // found.
        RpgProgramHelper.ProgramEntry output = helper.newProgramEntryByParams(caller.call("B\u00a3OAV0", entry.getParams()));
        assertEquals("Ada Ferri", output.getValue("\u00a3OAVOV").asString().getValue().trim());
        assertEquals("Ada Ferri", output.getFieldValue("\u00a3OAVDO", "\u00a3OAVO_VAES").asString().getValue().trim());
        assertEquals("0", output.getValue("\u00a3OAV35").asString().getValue());

        // Reusing the entry changes only the attribute; the unknown OAV I/99 sets £OAV35 to 1.
        entry.setValue("\u00a3OAVAT", new StringValue("I/99", false));
        output = helper.newProgramEntryByParams(caller.call("B\u00a3OAV0", entry.getParams()));
        assertEquals("1", output.getValue("\u00a3OAV35").asString().getValue());
    }

    @Test
    void notesLiveInMongoDbWithGeneratedIds() throws Exception {
        // With an empty code, AziExe(01) on CN NOT gets a generated id, returned in RetOgg as 24
        // hex digits, the form of a MongoDB ObjectId.
        JsonNode answer = fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "NOT", "",
                "AziExe(01) InzDat(I/01(Call Bruno) I/03(TB2) I/04(20240502) I/05(0) I/06(phone;urgent))");
        String id = cell(answer, 0, "RetOgg").get("code").asText();
        assertTrue(id.matches("[0-9a-f]{24}"), id);

        // AziExe(02) updates the note by its generated id, and I/06 goes from two
        // semicolon-separated values to one.
        fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "NOT", id, "AziExe(02) InzDat(I/01(Called Bruno) I/04(20240503) I/05(1) I/06(phone))");
        // Autocomplete finds the note by its new text and returns the generated id as its code.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOA10_SE")
                .withFunction("ELK.COM").withObj1(FunObject.builder().type("CN").parameter("NOT")).withP("K(called bruno)"));
        assertEquals(id, cell(answer, 0, "ID_LI").get("code").asText());
        answer = fun("EXB", "WESER_23", "MAT.PRI", "CN", "NOT", id, "");
        assertEquals("20240503", cell(answer, 0, "I/04").get("code").asText());
        assertEquals("1", cell(answer, 0, "I/05").get("code").asText());
        assertEquals("phone", cell(answer, 0, "I/06").get("code").asText());

        // After AziExe(04) the note is gone, and MAT.PRI answers with no rows rather than an
        // error.
        fun("EXB", "LOA40_SI", "IMP.DAT", "CN", "NOT", id, "AziExe(04)");
        answer = fun("EXB", "WESER_23", "MAT.PRI", "CN", "NOT", id, "");
        assertEquals(0, answer.get("rows").size());
    }

    @Test
    void serviceDataSourceKeepsBracketsOfTheValuesItIsSent() throws Exception {
        // TTSV declares no collection or table but @Service, so its reads and writes go through
        // service TESTSV_01.
        ExecutionContext context = EntityTestSupport.context(EntityTestSupport.library("entity-service", "TTSV",
                "import com.telbetix.kokos.entities.annotations.*;",
                "@TelbetixObj(type = \"TTSV\", description = \"Notes of a service\")",
                "@Service(name = \"TESTSV_01\")",
                "public class TTSV {",
                "  @Id @TelbetixOav(id = \"I/01\", type = \"\", description = \"Code\") String code;",
                "  @TelbetixOav(id = \"I/02\", type = \"\", description = \"Text\") String text;",
                "}"));
        try (EntityManager em = new EntityManager(context, "TT", "SV")) {
            // Values holding parentheses, such as "1)" and ":-(", must come back unchanged from
            // the service.
            em.create(new EntityContext(), "N1", Map.of("I/02", "1) call Bruno"));
            assertEquals("1) call Bruno", em.findById(new EntityContext(), "N1").getOavs().get("I/02").getValue());
            em.update(new EntityContext(), "N1", Map.of("I/02", "2) call Carla :-("));
            assertEquals("2) call Carla :-(", em.findById(new EntityContext(), "N1").getOavs().get("I/02").getValue());
        }
    }

    @Test
    void usersComeFromTheServiceThroughTheDispatcher() throws Exception {
        // CN USR code 2 is read through the dispatcher, with I/04 holding the city.
        JsonNode answer = fun("EXB", "WESER_23", "MAT.ALL", "CN", "USR", "2", "");
        assertEquals("Bruno Galli", cell(answer, 0, "I/01").get("code").asText());
        assertEquals("Torino", cell(answer, 0, "I/04").get("code").asText());

        // With no K, ELK.COM lists every user, three here.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOA10_SE")
                .withFunction("ELK.COM").withObj1(FunObject.builder().type("CN").parameter("USR")));
        assertEquals(3, answer.get("rows").size());
        assertEquals("Carla Neri", cell(answer, 2, "ID_DE").get("text").asText());
    }

    @Test
    void webServicesGiveListsAndDetails() throws Exception {
        // AR REL is read from a web service: MAT.PRI gives the details of one code, and the OG
        // list gives one tree child per item.
        JsonNode answer = fun("EXB", "WESER_23", "MAT.PRI", "AR", "REL", "102", "");
        assertEquals("Night Trains", cell(answer, 0, "I/01").get("code").asText());
        assertEquals("DE", cell(answer, 0, "I/04").get("code").asText());
        answer = fun("TRE", "LOA10_SE", "", "OG", "", "ARREL", "");
        assertEquals(3, answer.get("children").size());

        // The I/05 values of CN UWS for codes 3 and 1 come back in INPUT order, not in code order.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOSER_25").withFunction("GET.GER")
                .withObj1(FunObject.builder().type("OG").code("CNUWS")).withObj2(FunObject.builder().code("I/05"))
                .withINPUT("3|1"));
        assertEquals("carla@example.com", cell(answer, 0, "DESCRI").get("code").asText());
        assertEquals("ada@example.com", cell(answer, 1, "DESCRI").get("code").asText());
    }

    @Test
    void profilesJoinTheTableAndTheCollectionThroughRedis() throws Exception {
        // Only TA1 gets a profile document; removing both codes first keeps TB2 without one.
        try (MongoClient mongo = MongoClients.create("mongodb://127.0.0.1:27017")) {
            MongoCollection<Document> profiles = mongo.getDatabase("db").getCollection("profiles");
            profiles.deleteMany(Filters.in("code", "TA1", "TB2"));
            profiles.insertOne(new Document("code", "TA1").append("email", "ada@example.com"));
        }
        // I/07 comes from the collection: TA1's value is found, and TB2, which has no document,
        // gives an empty value.
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("LOSER_25").withFunction("GET.GER")
                .withObj1(FunObject.builder().type("OG").code("CNPRF")).withObj2(FunObject.builder().code("I/07"))
                .withINPUT("TA1|TB2"));
        assertEquals("ada@example.com", cell(answer, 0, "DESCRI").get("code").asText());
        assertEquals("", cell(answer, 1, "DESCRI").get("code").asText());

        // Both filters carry OR, so a row matches when I/07 contains "ada@" or I/01 equals
        // "nobody", and only TA1 does.
        answer = fun("EXB", "LOA10_SE", "", "OG", "", "CNPRF", "Filter(I/07;SC;ada@;OR|I/01;=;nobody;OR)");
        assertEquals(1, answer.get("rows").size());
        assertEquals("Ada Ferri", cell(answer, 0, "I/01").get("text").asText());
    }

    @Test
    void programsGiveTextsAndNumbers() throws Exception {
        // Type ** returns its code as text in I/01, while type NR returns it as the row's object.
        JsonNode answer = fun("EXB", "WESER_23", "MAT.PRI", "**", "", "hello", "");
        assertEquals("hello", cell(answer, 0, "I/01").get("code").asText());
        answer = fun("EXB", "WESER_23", "MAT.PRI", "NR", "", "42", "");
        assertEquals("42", cell(answer, 0, "OBJ").get("code").asText());
    }
}
