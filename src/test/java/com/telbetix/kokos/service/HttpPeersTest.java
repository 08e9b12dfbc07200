/*
 * Calls MU_173_01 INV.URL and WS_170_02 SEARCH through TestMicroExecutor against local HTTP
 * servers bound at fixed host names and ports. invoiceLink starts the documents server only when
 * its port is free and leaves it running for later calls. The search server is started and stopped
 * inside its test, so the same FUN can be checked once with the server up and once with it down.
 */
package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;

import org.junit.jupiter.api.Test;

import standin.DocumentsStandIn;
import standin.SearchStandIn;

/**
 * The services whose peers have fixed host names (stubs/hosts): the documents archive of
 * MU_173_01 (HTTPS) and the search server of WS_170_02.
 */
class HttpPeersTest {

    private static String invoiceLink(String invoiceParameter, String number) throws Exception {
        // If the bind test fails the server is taken to be running already from an earlier call,
        // so it is never started twice on one port.
        if (PeersTestSupport.isFree(DocumentsStandIn.HOST, DocumentsStandIn.PORT)) {
            DocumentsStandIn.start(DocumentsStandIn.HOST, DocumentsStandIn.PORT, DocumentsStandIn.KEY_STORE);
        }
        return TestMicroExecutor.executeFun(Fun.builder().withComponent("EXD").withService("MU_173_01")
                .withFunction("INV.URL").withObj1(FunObject.builder().type("CN").parameter("CLI").code("C001"))
                .withObj2(FunObject.builder().type("FT").parameter(invoiceParameter).code(number))).get("data").asText();
    }

    @Test
    void invoiceLinkOfTheArchive() throws Exception {
        String xml = invoiceLink("FT.24", "16");
        // Invoice 16 of FT.24 is archived: its link opens document id 2 and no messages block is
        // written.
        assertTrue(xml.contains("<Links><Link URL=\"https://documents.example/ddm/host/svc/v1/Documents/rest/Open?id=2\"/></Links>"));
        assertFalse(xml.contains("<Messaggi>"));

        // Invoice 99 has no archived document, so the link falls back to about:blank and the
        // message names the whole object FT;FT.24;99.
        xml = invoiceLink("FT.24", "99");
        assertTrue(xml.contains("<Link URL=\"about:blank\"/>"));
        assertTrue(xml.contains("Testo=\"Error: Unable to find archived document for invoice FT;FT.24;99\""));

        // the parameter must be type.year
        assertTrue(invoiceLink("FT", "16").contains("Testo=\"Error: Index 1 out of bounds for length 1\""));
    }

    @Test
    void searchAnswersARowPerDocumentOfTheObject() throws Exception {
        Fun search = Fun.builder().withComponent("EXB").withService("WS_170_02").withFunction("SEARCH")
                .withObj1(FunObject.builder().type("CN").parameter("CLI").code("C001"));
        // Stopped in finally even when an assertion fails, so the call after the block always
        // finds the search server down.
        HttpServer server = SearchStandIn.start(SearchStandIn.HOST, SearchStandIn.PORT);
        try {
            JsonNode answer = TestMicroExecutor.executeFun(search);
            // Seven columns, and one row for each document the server answers for the object, two
            // here.
            assertEquals(7, answer.get("columns").size());
            assertEquals(2, answer.get("rows").size());
            JsonNode fields = answer.get("rows").get(0).get("fields");
            assertEquals("d1", fields.get("XXCODI").get("telbetixObject").get("code").asText());
            assertEquals("Offer 2024/15", fields.get("XXTITL").get("telbetixObject").get("code").asText());
            // The Java literal holds \\archive\offers\O-2024-15.pdf, and XXFILE is the last
            // segment of that path.
            assertEquals("\\\\archive\\offers\\O-2024-15.pdf", fields.get("XXLINK").get("telbetixObject").get("code").asText());
            assertEquals("O-2024-15.pdf", fields.get("XXFILE").get("telbetixObject").get("code").asText());
        } finally {
            server.stop(0);
        }
        // With the server stopped the same FUN answers an ERROR message and no rows.
        JsonNode down = TestMicroExecutor.executeFun(search);
        assertEquals("ERROR", PeersTestSupport.message(down).get("gravity").asText());
        assertEquals(0, down.get("rows").size());
    }
}
