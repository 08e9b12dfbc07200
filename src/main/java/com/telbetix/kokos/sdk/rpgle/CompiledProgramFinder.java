/*
 * Supplies the interpreter with RPG programs by compiling each program's source to a binary and
 * loading that binary. The binary goes in a bin directory under the environment's first library,
 * and the source is found in the JASRC folder of any library. Missing source, or any failure while
 * compiling or loading, gives null instead of an exception. In JarikoCaller this finder is listed
 * before ProgramFinder, so a null there still lets the program be interpreted from source. Copies,
 * APIs and API descriptors are never resolved by this finder.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.util.SourceManager;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.parsing.ast.Api;
import com.telbetix.rpgparser.parsing.ast.ApiDescriptor;
import com.telbetix.rpgparser.parsing.ast.ApiId;
import com.telbetix.rpgparser.parsing.ast.SourceProgram;
import com.telbetix.rpgparser.parsing.facade.Copy;
import com.telbetix.rpgparser.parsing.facade.CopyId;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;
import com.telbetix.rpgparser.utils.Format;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompiledProgramFinder implements RpgProgramFinder {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompiledProgramFinder.class.getName());

    private final Environment env;

    public CompiledProgramFinder(Environment env) {
        this.env = env;
    }

    @Override
    public RpgProgram findRpgProgram(String programName) {
        // Only the first library in the map's iteration order is used for the output directory,
        // whichever one that is. An environment with no libraries is rejected before any file
        // access.
        SourceLibrary lib = !env.getLibraries().isEmpty() ? env.getLibraries()
                .values().iterator().next() : null;

        if (lib == null) {
            throw new RuntimeException("No libraries found");
        }

        Path compiledSourcePath = lib.getPath().resolve(KokosRpgleConfiguration.BIN_SOURCE_PATH);

        // The bin directory is created on demand so the compiler has somewhere to write the
        // binary.
        if (!Files.exists(compiledSourcePath))
            try {
                Files.createDirectories(compiledSourcePath);
            } catch (IOException e) {
                throw new RuntimeException("Unable to create bin directory", e);
            }

        InputStream binInputStream = null;
        InputStream srcInputStream = null;

        // For example, programName "FOO" gives "FOO.bin" inside the library's BIN_SOURCE_PATH
        // directory.
        Path filePath = compiledSourcePath.resolve(programName + ".bin");

        try {
            LOGGER.debug("Loading " + filePath);
            // All libraries are searched for JASRC/<programName>.rpgle. When it is not found, this
            // finder returns null without compiling.
            Path srcFilePath = SourceManager.findFilePath(env.getLibraries(),
                    Paths.get("JASRC", programName + ".rpgle"));
            if (srcFilePath != null) {
                try {
                    srcInputStream = Files.newInputStream(srcFilePath);
                    // The compiler reports through this callback whether it skipped the
                    // compilation; true is logged as "already compiled".
                    Consumer<Boolean> onSkipped = skipped -> {
                        if (!skipped) {
                            LOGGER.debug("Compiling " + programName);
                        } else {
                            LOGGER.debug("Program " + programName + " already compiled");
                        }
                    };

                    // The compiler is given a ProgramFinder over the same environment, and the
                    // binary is written to filePath in BIN format.
                    KokosRpgleConfiguration.getInstance().getRpgCompilerMgr().compile(srcFilePath.toFile(),
                            filePath.toFile(),
                            Format.BIN,
                            false,
                            Arrays.asList(new ProgramFinder(env)),
                            onSkipped);

                    binInputStream = getBinary(filePath);

                    // The program is built from the binary just written. The finally block closes
                    // the stream only after this call has returned.
                    return RpgProgram.Companion.fromInputStream(binInputStream,
                            programName,
                            SourceProgram.BINARY);
                } catch (Exception e) {
                    LOGGER.debug("Compilation error of " + programName + " this program will be interpreted", e);
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            // Close failures are ignored so they cannot replace the value already being returned.
            if (binInputStream != null) {
                try {
                    binInputStream.close();
                } catch (IOException e) {
                }
            }
            if (srcInputStream != null) {
                try {
                    srcInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private InputStream getBinary(Path filePath) throws FileNotFoundException {
        return new FileInputStream(filePath.toFile());
    }

    @Override
    public Copy findCopy(CopyId copy) {
        return null;
    }

    @Override
    public Api findApi(ApiId apiId) {
        return null;
    }

    @Override
    public ApiDescriptor findApiDescriptor(ApiId apiId) {
        return null;
    }
}
