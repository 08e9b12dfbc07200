package com.telbetix.jardis.jariko.commons;

import com.telbetix.rpgparser.rpginterop.DirRpgProgramFinder;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class JarikoUtils {

    public static final String RPGLE_EXTENSION = ".rpgle";

    /**
     * Maps a program name to its source in the first directory finder that has it, or null.
     */
    public static Function<String, Path> sourcePathSupplier(Supplier<List<RpgProgramFinder>> programFinders) {
        return name -> {
            for (RpgProgramFinder finder : programFinders.get()) {
                if (finder instanceof DirRpgProgramFinder) {
                    File source = new File(((DirRpgProgramFinder) finder).getDirectory(), name + RPGLE_EXTENSION);
                    if (source.isFile()) {
                        return source.toPath();
                    }
                }
            }
            return null;
        };
    }
}
