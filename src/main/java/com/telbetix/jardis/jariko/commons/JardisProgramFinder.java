package com.telbetix.jardis.jariko.commons;

import com.telbetix.rpgparser.rpginterop.DirRpgProgramFinder;

import java.nio.file.Path;

/**
 * Finds the programs and copies of a library's JASRC folder for the programs Jardis runs.
 */
public class JardisProgramFinder extends DirRpgProgramFinder {

    public JardisProgramFinder(Path directory) {
        super(directory.toFile());
    }
}
