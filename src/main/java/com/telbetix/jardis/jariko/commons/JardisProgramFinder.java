package com.telbetix.jardis.jariko.commons;

import com.telbetix.rpgparser.parsing.facade.Copy;
import com.telbetix.rpgparser.parsing.facade.CopyId;
import com.telbetix.rpgparser.rpginterop.DirRpgProgramFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;

/**
 * Finds the programs and copies of a library's JASRC folder for the programs Jardis runs: the copy
 * FILE,MEMBER is FILE/MEMBER.rpgle beside that folder.
 */
public class JardisProgramFinder extends DirRpgProgramFinder {

    public JardisProgramFinder(Path directory) {
        super(directory.toFile());
    }

    @Override
    public Copy findCopy(CopyId copyId) {
        File source = new File(getDirectory().getParentFile(), copyId.getFile() + File.separator + copyId.getMember() + JarikoUtils.RPGLE_EXTENSION);
        if (!source.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(source)) {
            return Copy.Companion.fromInputStream(is);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
