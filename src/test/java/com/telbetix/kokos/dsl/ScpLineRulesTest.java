/*
 * Tests the SCP parsers and interpreters directly, with no server involved. Keys are matched in
 * any case, leading spaces are allowed, sections are picked by Nam=, and &-variables are
 * substituted. Each test writes its source lines into a temporary library through context(), which
 * also returns an execution context for user "tester" in session "s1". Layout XML must stay well
 * formed even when values contain markup characters.
 */
package com.telbetix.kokos.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.kokos.dsl.config.KokosScpConfiguration;
import com.telbetix.kokos.dsl.config.ScpVariableCallback;
import com.telbetix.kokos.dsl.scplay.ScpLayInterpreter;
import com.telbetix.kokos.dsl.scplay.converter.LayoutConverter;
import com.telbetix.kokos.dsl.scpset.ScpLoa37Interpreter;
import com.telbetix.kokos.dsl.scpset.ScpSetInterpreter;
import com.telbetix.kokos.dsl.scpset.model.ScpLoa37;
import com.telbetix.kokos.dsl.scpsch.ScpSchInterpreter;
import com.telbetix.kokos.dsl.scpsch.converter.SchedaConverter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.model.KokosUser;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.data.ComponentDynamism;
import com.telbetix.kokos.sdk.model.data.LayoutField;
import com.telbetix.kokos.sdk.model.data.SchSection;
import com.telbetix.kokos.sdk.model.data.TelbetixGraphComp;
import com.telbetix.kokos.sdk.model.data.TelbetixObject;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.model.data.TelbetixTree;
import com.telbetix.kokos.sdk.model.dto.SourceLibraryDTO;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import redis.clients.jedis.Jedis;

/**
 * The line rules of the SCP sources: keys in any case, sections by Nam=, variables.
 */
class ScpLineRulesTest {

    /**
     * JUnit creates a new directory for each test, so files written by one test never reach
     * another.
     */
    @TempDir
    Path library;

    /**
     * Writes the lines as one file under library/folder and returns a context with that directory
     * as library "TEST". Calling it again in the same test adds more files to the same directory.
     */
    private ExecutionContext context(String folder, String file, String... lines) throws Exception {
        Files.createDirectories(library.resolve(folder));
        Files.write(library.resolve(folder).resolve(file), List.of(lines));
        SourceLibraryDTO dto = new SourceLibraryDTO();
        dto.setPath(library.toString());
        LinkedHashMap<String, SourceLibrary> libraries = new LinkedHashMap<>();
        // With library "TEST" as the only library, any script the interpreters look up can only
        // come from the temporary directory.
        libraries.put("TEST", new SourceLibrary(dto));
        Environment env = new Environment();
        env.setLibraries(libraries);
        KokosUser user = new KokosUser();
        user.setUsername("tester");
        user.setSessionId("s1");
        ExecutionContext context = new ExecutionContext();
        context.setEnv(env);
        context.setUser(user);
        return context;
    }

    @Test
    void keysAreCaseInsensitive() throws Exception {
        Fun fun = new Fun();
        // Mixed-case keys (nam, TXT, For) must still land on name, text and format. The field is
        // reached through the first format and the section whose position is "A".
        LayoutField field = LayoutConverter.parseLayout(List.of("::Sez POS=\"A\"", "::Fld nam=\"X\" TXT=\"T\" For=\"U\""), fun)
                .getFmts().get(0).getSectionById("A").getFields().get(0);
        assertEquals("X", field.getNam());
        assertEquals("T", field.getTxt());
        assertEquals("U", field.getFormat());

        // The "Lost" dynamism comes before any section and must not attach to section S. The
        // indented ::Sez line must still open a section. Tgt is split on "|", and Set is split
        // into variables, with spaces kept inside the parentheses.
        TelbetixSch sch = SchedaConverter.parseScheda(List.of("::Dyn Evt=\"Lost\"", "  ::Sez NAM=\"S\" cmp=\"tbl\"",
                "::Dyn EVT=\"Click\" tgt=\"A|B\" ASYNC=\"Yes\" set=\"V(1) W(x y)\""), fun);
        SchSection section = sch.getSections().get(0);
        assertEquals(TelbetixGraphComp.TBL, section.getComp());
        ComponentDynamism dynamism = section.getDynamisms().get(0);
        // Only "Click" is counted, which confirms that "Lost" was not attached.
        assertEquals(1, section.getDynamisms().size());
        assertEquals("Click", dynamism.getEvent());
        assertEquals("B", dynamism.getTargets().get(1).getName());
        assertTrue(dynamism.isAsync());
        // The second variable, W, keeps its value "x y" whole, so the space inside the parentheses
        // does not split it.
        assertEquals("x y", dynamism.getVariables().get(1).getValue());
    }

    @Test
    void layoutXmlIsWellFormed() throws Exception {
        // The field text contains &, < and >, which the interpreter has to escape for the XML
        // parse below to succeed.
        ExecutionContext context = context("SCP_LAY", "T.lay",
                "::Sez Pos=\"A1\" Dim=\"50%\" Top=\"10\"", "::Fld Nam=\"X\" Txt=\"Fish & chips <hot>\"");
        Fun fun = new Fun();
        // Obj2's code selects T.lay, and the "&" in P must not break the XML either.
        fun.setObj2(FunObject.builder().code("T"));
        fun.setP("N(a&b)");
        String xml = new ScpLayInterpreter().buildRawDataLayout(fun, context).getData();
        // A strict DOM parse fails on unescaped markup, so reaching the first Sez element already
        // proves the output is well formed.
        Element section = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("Sez").item(0);
        // the section's own Top, not its Dim
        assertEquals("10", section.getAttribute("Top"));
        // The parser unescapes the attribute, so the original text has to come back exactly.
        assertEquals("Fish & chips <hot>", ((Element) section.getElementsByTagName("Fld").item(0)).getAttribute("Txt"));
    }

    @Test
    void setSectionByNamWithVariables() throws Exception {
        // Sets the callback on the shared singleton configuration so that &-variables are
        // resolved. Without it, the expected code below would not be produced.
        KokosScpConfiguration.getInstance().setVariableCallback(new ScpVariableCallback());
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.hset("LDA_s1", "K", "lda");
        }
        // P "SEZ(A)" turns &PA.SEZ into A, so only the indented middle section matches. "AB" must
        // not match as a prefix of A, and section "C" ends the match.
        ExecutionContext context = context("SCP_SET", "T.set",
                "::SEZ Nam=\"AB\"", "::DAT Cod=\"not this one\"",
                " ::SEZ Nam=\"&PA.SEZ\"", "::DAT tip=\"CN\" COD=\"&OG.K1|&IN.X|&AM.UT|&G00.K|&PA.NONE\"",
                "::SEZ Nam=\"C\"", "::DAT Cod=\"next section\"");
        Fun fun = new Fun();
        // Component TRE makes the interpreter return a tree, which the cast below relies on.
        fun.setComponent("TRE");
        fun.setObj1(FunObject.builder().code("T"));
        fun.setObj2(FunObject.builder().code("A"));
        fun.setP("SEZ(A)");
        fun.setINPUT("X(1)");
        TelbetixTree tree = (TelbetixTree) ScpSetInterpreter.buildTelbetixDataStructure(fun, context);
        assertEquals(1, tree.getChildren().size());
        TelbetixObject node = tree.getChildren().get(0).getContent();
        assertEquals("CN", node.getType());
        // Trace of the Cod substitution: &OG.K1 becomes T (obj1 code), &IN.X becomes 1 (from INPUT
        // X(1)), &AM.UT becomes tester, &G00.K becomes lda, and &PA.NONE becomes empty, giving
        // "T|1|tester|lda|".
        assertEquals("T|1|tester|lda|", node.getCode());
    }

    @Test
    void schSubSectionAndLoa37Setup() throws Exception {
        ExecutionContext context = context("SCP_SCH", "S.sch",
                "::Var Nam=\"V\" Val=\"1\"", "::Sez Nam=\"A\"", "::Dyn Evt=\"Click\"", "::Sez Nam=\"AB\"");
        ScpSchInterpreter sch = new ScpSchInterpreter();
        // A sub-scheda runs from its own Sez line up to the next Sez. The Var line and section AB
        // are therefore left out.
        assertEquals(List.of("::Sez Nam=\"A\"", "::Dyn Evt=\"Click\""), sch.readSubScpSch("S", "A", context.getEnv()));
        // A section name that is absent gives an empty list, and a missing script throws instead.
        assertTrue(sch.readSubScpSch("S", "Z", context.getEnv()).isEmpty());
        assertThrows(Exception.class, () -> sch.readScpSch("NONE", context.getEnv()));

        // These files are added to the same temporary library, so the existing context sees them.
        // The returned context is not needed.
        context("SCP_SET", "LOA37_G.set", "::A37.SUPPRV UrlGtw=\"http://one\" Active=\"1\"",
                "  ::A37.SUPPRV urlgtw=\"http://two\" ACTIVE=\"0\"");
        context("SCP_SET", "LOA37_N.set", "no setup");
        ScpLoa37 loa37 = new ScpLoa37Interpreter().parse("LOA37_G", context);
        assertEquals("http://two", loa37.getGateway().getAdress());
        assertFalse(loa37.getGateway().isActive());
        // A file with no A37 setup line gives a null gateway rather than an error. A file that
        // does not exist throws KokosException.
        assertNull(new ScpLoa37Interpreter().parse("LOA37_N", context).getGateway());
        assertThrows(KokosException.class, () -> new ScpLoa37Interpreter().parse("LOA37_NONE", context));
    }
}
