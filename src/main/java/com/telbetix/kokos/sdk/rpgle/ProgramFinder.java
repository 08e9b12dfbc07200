package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.util.SourceManager;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.parsing.ast.Api;
import com.telbetix.rpgparser.parsing.ast.ApiDescriptor;
import com.telbetix.rpgparser.parsing.ast.ApiId;
import com.telbetix.rpgparser.parsing.ast.SourceProgram;
import com.telbetix.rpgparser.parsing.facade.Copy;
import com.telbetix.rpgparser.parsing.facade.CopyId;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ProgramFinder implements RpgProgramFinder {

    private final Environment env;

    public ProgramFinder(Environment env) {
        this.env = env;
    }

    @Override
    public RpgProgram findRpgProgram(String programName) {
        // For example, programName "PGM1" gives the relative path JASRC/PGM1.rpgle, which
        // SourceManager resolves against env.getLibraries().
        Path filePath = Paths.get("JASRC", programName  + ".rpgle");
        try (InputStream is = SourceManager.getFileAsStream(env.getLibraries(), filePath)){
            // The stream is parsed inside the try-with-resources, so it is closed only after the
            // program has been read.
            return RpgProgram.Companion.fromInputStream(is, programName, SourceProgram.RPGLE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Copy findCopy(CopyId copy) {
        // For example, a CopyId with file "QCPYSRC" and member "DEFS" gives QCPYSRC/DEFS.rpgle.
        Path filePath = Paths.get(copy.getFile(), copy.getMember() + ".rpgle");
        try (InputStream is = SourceManager.getFileAsStream(env.getLibraries(), filePath)){
            return Copy.Companion.fromInputStream(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
