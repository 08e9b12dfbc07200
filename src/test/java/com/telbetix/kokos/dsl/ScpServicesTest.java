package com.telbetix.kokos.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.StringValue;

import java.io.OutputStream;
import java.net.BindException;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import standin.GatewayStandIn;

/**
 * The SCP jobs through the ME, on the sources of the example library.
 */
class ScpServicesTest {

    static Fun fun(String component, String service, String function, FunObject obj1, FunObject obj2, String p) {
        return Fun.builder().withComponent(component).withService(service).withFunction(function)
                .withObj1(obj1).withObj2(obj2).withP(p);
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

        JsonNode note = TestMicroExecutor.executeFun(fun("TRE", "B£SER_46", "WRK.SCP", code("CLIENTS"), code("NOTE"), "")
                .withObj3(FunObject.builder().type("**").code("Call Bruno")));
        assertEquals("Note: Call Bruno", note.at("/children/0/content/text").asText());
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

    static RpgProgramHelper.ProgramEntry entry(ProgramCaller caller, String program, String copy, String method, String sub) {
        RpgProgramHelper.ProgramEntry entry = caller.getRpgProgramHelper(program).newProgramEntry();
        entry.setFieldValue(copy + "DI", copy + "I_FU", new StringValue("SND", false));
        entry.setFieldValue(copy + "DI", copy + "I_ME", new StringValue(method, false));
        entry.setFieldValue(copy + "DI", copy + "I_SB", new StringValue(sub, false));
        return entry;
    }

    static StringValue field(String name, String value) {
        return new StringValue(String.format("%-50s%s", name, value), false);
    }

    @Test
    void gatewaysOfBK10GAndBK11G() throws Exception {
        TestMicroExecutor.start();
        try {
            GatewayStandIn.start(GatewayStandIn.DEFAULT_PORT);
        } catch (BindException e) {
            // a gateway stand-in is running already
        }
        ExecutionContext context = new ExecutionContext();
        context.setEnv(KokosRpgleConfiguration.getInstance().getEnvironments().get(TestMicroExecutor.ENVIRONMENT));
        ProgramCaller caller = new ProgramCaller(new Fun(), context, OutputStream.nullOutputStream());

        String value = "a".repeat(997) + "end";
        RpgProgramHelper.ProgramEntry k10 = entry(caller, "B£K10G", "£K10", "OUT", "GTW.FIELDS");
        k10.getValue("$K10SK").asArray().setElement(1, field("NAME", value));
        k10.getValue("$K10SK").asArray().setElement(2, field("CITY", "rome"));
        RpgProgramHelper.ProgramEntry answer = caller.getRpgProgramHelper("B£K10G").newProgramEntryByParams(caller.call("B£K10G", k10.getParams()));
        assertEquals(value.toUpperCase(), answer.getValue("$K10SK").asArray().getElement(1).asString().getValue().substring(50).trim());
        assertEquals(field("CITY", "ROME").getValue().trim(), answer.getValue("$K10SK").asArray().getElement(2).asString().getValue().trim());
        assertFalse(answer.getFieldValue("£K10DO", "£K10O_35").asBoolean().getValue());
        // no fields: the gateway answers a single *error row
        answer = caller.getRpgProgramHelper("B£K10G").newProgramEntryByParams(caller.call("B£K10G", entry(caller, "B£K10G", "£K10", "OUT", "GTW.FIELDS").getParams()));
        assertTrue(answer.getFieldValue("£K10DO", "£K10O_35").asBoolean().getValue());

        RpgProgramHelper.ProgramEntry k11 = entry(caller, "B£K11G", "£K11", "REQ", "GTW.ECHO");
        k11.setFieldValue("£K11DI", "£K11I_PL", new StringValue("hello", false));
        k11.getValue("$K11EK").asArray().setElement(1, field("LONG", "x".repeat(1497) + "end"));
        assertEquals("ECHO: hello LONG=" + "x".repeat(1497) + "end",
                caller.call("B£K11G", k11.getParams()).get("£K11SO").asString().getValue().trim());
    }
}
