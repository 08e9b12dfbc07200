/*
 * Checks how CompiledProgramFinder caches compiled programs in a temporary one-library
 * environment. A source that defines field A is compiled on the first lookup. A binary that is
 * newer than the source and defines B is then loaded instead of compiling again. After the source
 * is made newer, it is compiled again. When a newer source fails to compile, the lookup returns
 * null and the binary is removed.
 */
package com.telbetix.kokos.sdk.rpgle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The compile cache: JASRC/T.rpgle of a library compiles to BIN/JASRC/T.bin of the first library.
 */
class CompiledProgramFinderTest {

    @TempDir
    Path library;

    @Test
    void compilesOnDemandLoadsTheBinaryAndLeavesAFailureToTheSourceFinder() throws Exception {
        // One library named L at the temporary folder, which is also where BIN/ is written.
        Environment env = new Environment(new ObjectMapper().convertValue(
                Map.of("libraries", Map.of("L", Map.of("path", library.toString()))), EnvironmentDTO.class));
        Path source = library.resolve("JASRC/T.rpgle");
        Path bin = library.resolve("BIN/JASRC/T.bin");
        Files.createDirectories(source.getParent());
        Files.writeString(source, "     DA                S             10\n");
        CompiledProgramFinder finder = new CompiledProgramFinder(env);

        assertNotNull(finder.findRpgProgram("T").getCu().definition("A"));

        // an up-to-date binary is loaded, not compiled again
        Files.writeString(bin, "RPGBIN 1\n     DB                S             10\n");
        // The binary is made 2 s newer than the source; it defines B rather than A, so finding B
        // proves the binary was loaded.
        Files.setLastModifiedTime(bin, FileTime.fromMillis(Files.getLastModifiedTime(source).toMillis() + 2000));
        assertNotNull(finder.findRpgProgram("T").getCu().definition("B"));

        // a newer source is compiled again
        Files.setLastModifiedTime(source, FileTime.fromMillis(Files.getLastModifiedTime(bin).toMillis() + 2000));
        assertNotNull(finder.findRpgProgram("T").getCu().definition("A"));

        // A source with type X in place of S fails to compile, and it is made newer than the
        // binary so the finder tries to compile it.
        Files.writeString(source, "     DA                X             10\n");
        Files.setLastModifiedTime(source, FileTime.fromMillis(Files.getLastModifiedTime(bin).toMillis() + 4000));
        assertNull(finder.findRpgProgram("T"));
        // The old binary is deleted, so a later lookup cannot load a program that no longer
        // matches its source.
        assertFalse(Files.exists(bin));
    }
}
