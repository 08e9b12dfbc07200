/*
 * Drives the REST micro executor over HTTP the way a client does. TestMicroExecutor is started
 * once for the class, and then each test builds a FUN with Fun.builder, posts it and reads the
 * JSON answer with Jackson. The tests cover the probe and documentation endpoints, the session
 * table of DBG.INF, and commands and image paths built from FUN input, objects and variables. They
 * also cover a library source with its editor link, and the error answers for an unknown function
 * and a malformed body. All tests share the one started executor, so its session user, environment
 * and development URL fix the expected values.
 */
package com.telbetix.kokos.sdk.rpgle.entrypoint.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the REST micro executor, through POST /api/v1/executeFun as a client sends them.
 */
class RestApiTest {

    /**
     * Runs once before the first test, so every request below finds the executor already
     * listening.
     */
    @BeforeAll
    static void start() throws Exception {
        TestMicroExecutor.start();
    }

    @Test
    void probesAnswer200() throws Exception {
        // Liveness, readiness and the Swagger page need no FUN body; a 200 here only shows the
        // server is up and routing.
        assertEquals(200, TestMicroExecutor.get("/api/v1/livez").statusCode());
        assertEquals(200, TestMicroExecutor.get("/api/v1/readyz").statusCode());
        assertEquals(200, TestMicroExecutor.get("/swagger/index.html").statusCode());
    }

    @Test
    void debugInformationOfTheSession() throws Exception {
        // post is used instead of executeFun because this test also reads a response header, not
        // only the parsed body; body wraps the FUN into the request JSON and toString serialises
        // it.
        HttpResponse<String> response = TestMicroExecutor.post(TestMicroExecutor.body(
                Fun.builder().withComponent("EXB").withService("A\u00a3TECH_02").withFunction("DBG.INF")).toString());
        // orElse("") turns a missing protocol header into an equality failure instead of an
        // exception.
        assertEquals("v4", response.headers().firstValue("X-Telbetix-Protocol").orElse(""));
        JsonNode answer = new ObjectMapper().readTree(response.body());
        assertEquals("TelbetixTable", answer.get("type").asText());
        // DBG.INF answers a one-row table whose fields each carry their value as the code of an
        // object.
        JsonNode fields = answer.get("rows").get(0).get("fields");
        assertEquals("tester", fields.get("USER").get("telbetixObject").get("code").asText());
        assertEquals("s1", fields.get("SESSION_ID").get("telbetixObject").get("code").asText());
        // Compared with the constant, so the test follows whatever environment the executor was
        // started with.
        assertEquals(TestMicroExecutor.ENVIRONMENT, fields.get("ENV").get("telbetixObject").get("code").asText());
        assertEquals("http://localhost:8443", fields.get("DEVENV_URL").get("telbetixObject").get("code").asText());
    }

    @Test
    void commandBecomesTheFunOfItsNode() throws Exception {
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("TRE").withService("B\u00a3_063_02")
                .withFunction("CAR.LIS").withINPUT("FST(sch mymb)"));
        // The INPUT FST(sch mymb) comes back in the first child as an exec FUN whose second object
        // is MB;SCP_SCH;MYMB, the search text upper-cased into the object code.
        assertEquals("F(EXD;*SCO;) 2(MB;SCP_SCH;MYMB)", answer.get("children").get(0).get("content").get("exec").asText());
    }

    @Test
    void imagesOfAnObject() throws Exception {
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("TRE").withService("JASER_12")
                .withFunction("IMG.LIS").withObj1(FunObject.builder().type("CN").parameter("COL").code("X")));
        // With only Obj1 CN;COL;X the image code ends with type, parameter and code joined as a
        // path, here /CN/COL/X.png.
        assertTrue(answer.get("children").get(0).get("content").get("code").asText().endsWith("/CN/COL/X.png"));

        // The code ${USER} is resolved to the session user tester, and with INPUT X(1) the answer
        // has four children, the first written with backslashes and a .JPG extension.
        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("TRE").withService("JASER_12")
                .withFunction("IMG.LIS").withObj1(FunObject.builder().type("CN").parameter("COL").code("${USER}"))
                .withINPUT("X(1)"));
        assertEquals(4, answer.get("children").size());
        assertEquals("[IMG.002]\\CN\\COL\\tester.JPG", answer.get("children").get(0).get("content").get("code").asText());
    }

    @Test
    void sourceOfTheLibraryAndItsLink() throws Exception {
        // One object MB;JASRC;HELLO serves both calls, so the source text and the link refer to
        // the same member.
        FunObject source = FunObject.builder().type("MB").parameter("JASRC").code("HELLO");
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("CDE").withService("JATRE_29C")
                .withFunction("LET").withObj1(source));
        assertTrue(answer.get("data").asText().contains("Hello from RPG"));

        answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("TRE").withService("JATRE_29C")
                .withFunction("EDT.LNK").withObj1(source));
        // The link is the development URL plus a folder query: the library path followed by the
        // object's parameter JASRC as directory.
        assertEquals("http://localhost:8443/?folder=example/libraries/KOKOS_STD/JASRC",
                answer.get("children").get(0).get("content").get("code").asText());
    }

    @Test
    void unknownFunctionAnswersAnErrorMessage() throws Exception {
        JsonNode answer = TestMicroExecutor.executeFun(Fun.builder().withComponent("EXB").withService("A\u00a3TECH_02")
                .withFunction("NOPE"));
        // An unknown function still answers a table, carrying an ERROR message and zero rows.
        assertEquals("ERROR", answer.get("messages").get(0).get("gravity").asText());
        assertEquals(0, answer.get("rows").size());
    }

    @Test
    void malformedBodyAnswers400() throws Exception {
        // The body stops after the key, so JSON parsing fails before any service runs.
        HttpResponse<String> response = TestMicroExecutor.post("{\"fun\": ");
        assertEquals(400, response.statusCode());
        JsonNode answer = new ObjectMapper().readTree(response.body());
        // Even the 400 answer has a JSON body with type FBKData and an ERROR message.
        assertEquals("FBKData", answer.get("type").asText());
        assertEquals("ERROR", answer.get("messages").get(0).get("gravity").asText());
    }
}
