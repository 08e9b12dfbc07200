package com.telbetix.kokos.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The SCP jobs through the ME, on the sources of the example library.
 */
class ScpServicesTest {

    static Fun fun(String component, String service, String function, FunObject obj1, FunObject obj2, String p) {
        Fun fun = new Fun();
        fun.setComponent(component);
        fun.setService(service);
        fun.setFunction(function);
        fun.setObj1(obj1);
        fun.setObj2(obj2);
        fun.setP(p);
        return fun;
    }

    static FunObject code(String k) {
        return FunObject.builder().code(k);
    }

    @Test
    void layoutAsObjectAndXml() throws Exception {
        JsonNode layout = TestMicroExecutor.executeFun(fun("LAY", "LOSER_09", "LAY", code(""), code("CLIENT"), ""));
        assertEquals("TelbetixLayout", layout.get("type").asText());
        assertEquals("CNCLI", layout.at("/fmts/0/sections/0/fields/0/ogg").asText());
        assertEquals("CITY", layout.at("/fmts/0/sections/1/fields/0/nam").asText());

        JsonNode raw = TestMicroExecutor.executeFun(fun("EXD", "LOSER_09", "LAY", code(""), code("CLIENT"), ""));
        assertTrue(raw.get("data").asText().contains("<Sez Name=\"SB\" Pos=\"B\" Left=\"40%\" Dim=\"40%\"><Fld Nam=\"CITY\""));
    }

    @Test
    void setSectionsAsTableAndTree() throws Exception {
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.hset("LDA_s1", "LASTCLI", "C042");
        }
        JsonNode table = TestMicroExecutor.executeFun(fun("EXB", "B£SER_46", "WRK.SCP", code("CLIENTS"), code("LIST"), "NAME(Beta Ltd)"));
        assertEquals(3, table.get("columns").size());
        assertEquals("CN", table.at("/rows/1/fields/COD/telbetixObject/type").asText());
        assertEquals("Beta Ltd", table.at("/rows/1/fields/NAME/telbetixObject/code").asText());
        assertEquals("tester", table.at("/rows/1/fields/ASKED/telbetixObject/code").asText());

        JsonNode tree = TestMicroExecutor.executeFun(fun("TRE", "B£SER_46", "WRK.SCP", code("CLIENTS"), code("TREE"), ""));
        assertEquals(2, tree.get("children").size());
        assertEquals("C042", tree.at("/children/1/content/code").asText());
    }

    @Test
    void schedaAsObjectXmlAndSource() throws Exception {
        FunObject scheda = FunObject.builder().type("MB").parameter("SCP_SCH").code("CLIENTS");
        JsonNode sch = TestMicroExecutor.executeFun(fun("SCH", "JATRE_18C", "", scheda, code(""), ""));
        assertEquals("TelbetixSch", sch.get("type").asText());
        assertEquals("DETAIL", sch.at("/sections/0/dynamisms/0/targets/0/name").asText());
        assertEquals("F(TRE;B£SER_46;WRK.SCP) 1(;;CLIENTS) 2(;;TREE)", sch.at("/sections/1/fun").asText());

        JsonNode raw = TestMicroExecutor.executeFun(fun("EXD", "JATRE_18C", "", scheda, code(""), ""));
        assertTrue(raw.get("data").asText().contains("<Dyn Evt=\"Click\" Tgt=\"DETAIL\" Set=\"CLI([K1])\" />"));

        String source = TestMicroExecutor.executeFun(fun("EXD", "B£SER_22", "DOC.SEZ", scheda, code(""), "SAt(DETAIL)"))
                .get("data").asText();
        assertTrue(source.contains("<![CDATA[::Sez Nam=\"DETAIL\""));
        assertFalse(source.contains("Nam=\"LIST\""));
        String missing = TestMicroExecutor.executeFun(fun("EXD", "B£SER_22", "DOC.SEZ", code("NONE"), code(""), ""))
                .get("data").asText();
        assertTrue(missing.contains("Script not available"));
    }
}
