/*
 * Calls Jardis classes directly, without its port: the JarikoUtils name rules on paths and member
 * names, the range edits of EditingProgram, and the way DebuggingSourcesMgr decides which lines
 * can take breakpoints. The breakpoint test builds its own JavaSystemInterface with a
 * JardisProgramFinder on the example JASRC folder, so DBGDEMO and its copy are read from disk as
 * in JardisDapTest.
 */
package com.telbetix.jardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.jardis.jariko.commons.JardisProgramFinder;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.handler.DebuggingSourcesMgr;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.dap.handler.SourceBreakpointKey;
import com.telbetix.jardis.jariko.dap.model.DebuggingProgram;
import com.telbetix.jardis.jariko.dap.model.DebuggingSource;
import com.telbetix.jardis.core.lsp.model.Position;
import com.telbetix.jardis.core.lsp.model.Range;
import com.telbetix.jardis.jariko.lsp.handler.EditingProgram;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface;
import com.telbetix.rpgparser.parsing.facade.SourceReference;
import com.telbetix.rpgparser.parsing.facade.SourceReferenceType;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the Jardis jobs rest on: names of programs and copies, edits of a document by range,
 * and the lines a debugger can break on.
 */
class JardisRulesTest {

    @Test
    void programsAndCopiesAreToldApartAndNamed() {
        // A path under JASRC or a bare name is a program.
        assertFalse(JarikoUtils.isCopy("/lib/JASRC/PGM.rpgle"));
        assertFalse(JarikoUtils.isCopy("PGM"));
        // A path under QILEGEN, or the FOLDER,MEMBER form, is a copy.
        assertTrue(JarikoUtils.isCopy("/lib/QILEGEN/CPY.rpgle"));
        assertTrue(JarikoUtils.isCopy("QILEGEN,CPY"));
        assertEquals("PGM", JarikoUtils.extractProgramName("/lib/JASRC/PGM.rpgle"));
        // A copy path becomes FOLDER,MEMBER, built from its parent folder and its file name
        // without extension.
        assertEquals("QILEGEN,CPY", JarikoUtils.extractCopyName("/lib/QILEGEN/CPY.rpgle"));
        assertEquals("QILEGEN,CPY", JarikoUtils.extractCopyName("QILEGEN,CPY"));
        // Anything after the name of the directive is ignored.
        assertEquals("QILEGEN,CPY", JarikoUtils.extractCopyNameOfDirective("      /COPY QILEGEN,CPY    comment"));
        // An /include with a bare name gets QRPGLESRC as its folder.
        assertEquals("QRPGLESRC,CPY", JarikoUtils.extractCopyNameOfDirective("      /include CPY"));
        // /COPY inside a string of a C spec is not a directive.
        assertNull(JarikoUtils.extractCopyNameOfDirective("     C                   EVAL      X = '/COPY A'"));
    }

    @Test
    void rangeEditsReplaceTheirText() throws Exception {
        EditingProgram document = new EditingProgram("file:///PGM.rpgle", "abc\ndef\nghi");
        // The range from (0,1) to (1,2) covers "bc\nde"; replacing it with X gives "aXf" and
        // leaves "ghi".
        document.onTextDocumentContentChangeEvent(null, new Range(new Position(0, 1), new Position(1, 2)), "X");
        assertEquals("aXf\nghi", document.getSource().toString());
        // Character 9 lies past the end of "ghi", and the text is inserted at the line's end.
        document.onTextDocumentContentChangeEvent(null, new Range(new Position(1, 9), new Position(1, 9)), "!\n");
        assertEquals("aXf\nghi!\n", document.getSource().toString());
        document.onTextDocumentContentChangeEvent(null, new Range(new Position(2, 0), new Position(2, 0)), "end");
        assertEquals("aXf\nghi!\nend", document.getSource().toString());
        // A null range replaces the whole text.
        document.onTextDocumentContentChangeEvent(null, null, "all");
        assertEquals("all", document.getSource().toString());
        assertTrue(document.isModified());
    }

    @Test
    void breakpointsHoldOnStatementLinesOfProgramAndCopy() {
        JavaSystemInterface systemInterface = new JavaSystemInterface();
        List<RpgProgramFinder> finders = List.of(new JardisProgramFinder(Paths.get("example/libraries/KOKOS_STD/JASRC")));
        systemInterface.getRpgSystem().addProgramFinders(finders);
        // The factory gives each source a name and no path.
        DebuggingSourcesMgr sources = new DebuggingSourcesMgr(new JarikoDebugeeContext(new Configuration(), systemInterface, finders),
                name -> new Source(name, null));
        String copyPath = Paths.get("example/libraries/KOKOS_STD/QRPGLESRC/DBGCPY.rpgle").toAbsolutePath().toString();
        DebuggingSource copy = sources.getDebuggingSource(copyPath);
        SourceReference copyEval = new SourceReference(SourceReferenceType.Copy, copy.getName(), 2);
        assertFalse(copy.canBreak(copyEval));

        // The program is looked up by name, through the finder on JASRC.
        DebuggingSource program = sources.getDebuggingSource("DBGDEMO");
        assertTrue(program instanceof DebuggingProgram);
        assertTrue(program.canBreak(new SourceReference(SourceReferenceType.Program, "DBGDEMO", 12)));
        assertFalse(program.canBreak(new SourceReference(SourceReferenceType.Program, "DBGDEMO", 1)));
        assertFalse(program.canBreak(new SourceReference(SourceReferenceType.Program, "DBGDEMO", 13)));
        assertTrue(copy.canBreak(copyEval));
        assertFalse(copy.canBreak(new SourceReference(SourceReferenceType.Copy, copy.getName(), 1)));

        // DBGDEMO's first main statement carries a source reference of type Copy, with the copy's
        // name.
        SourceReference running = ((DebuggingProgram) program).getCompilationUnit().getMain().get(0).getSourceReference();
        // Keys with the same type and name are equal, so a breakpoint set on the copy matches that
        // statement.
        assertEquals(new SourceBreakpointKey(SourceReferenceType.Copy, copy.getName()),
                new SourceBreakpointKey(running.getSourceReferenceType(), running.getSourceName()));
        // The same name with type Program gives a different key.
        assertFalse(new SourceBreakpointKey(SourceReferenceType.Program, copy.getName())
                .equals(new SourceBreakpointKey(running.getSourceReferenceType(), running.getSourceName())));
    }
}
