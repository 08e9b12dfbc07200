package com.telbetix.jardis.jariko.commons;

import java.nio.file.Path;

/**
 * Finds the programs and copies of a workspace folder of the editor's user; these come before the
 * environment's.
 */
public class UserProgramFinder extends JardisProgramFinder {

    public UserProgramFinder(Path directory) {
        super(directory);
    }
}
