/*
 * Locates source and configuration files and copies or reads bundled classpath resources. Lookups
 * resolve a relative path against each library or config directory in the map's iteration order
 * and return the first path that exists; getFileAsStream opens that match. The resource helpers
 * turn a classpath resource into a Path, first opening a filesystem for the containing jar when
 * the resource sits inside one. They then copy or read it.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.Config;
import com.telbetix.kokos.sdk.model.SourceLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.spi.FileSystemProvider;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

public class SourceManager {

    //extensions
    public static final String SCP_SCH_EXT = ".sch";
    public static final String SCP_SET_EXT = ".set";
    public static final String SCP_LAY_EXT = ".lay";
    public static final String SCP_CLO_EXT = ".clo";
    public static final String RPGLE_EXT = ".rpgle";
    public static final String RPGLE_COMPILED_EXT = ".bin";
    public static final String RELOAD_METADATA_EXT = ".json";
    public static final String CLASS = ".class";

    /**
     * Files.list keeps the directory open until its stream is closed, so try-with-resources closes
     * it before the array is returned; entries come back in no guaranteed order.
     */
    public static Path[] listFiles(Path path) throws IOException {
        try (Stream<Path> list = Files.list(path)) {
            return list.toArray(Path[]::new);
        }
    }

    /**
     * The caller owns and must close the returned stream; a path found in no library raises a
     * plain Exception naming it.
     */
    public static InputStream getFileAsStream(Map<String, SourceLibrary> libs, Path filePath) throws Exception {

        //get file path
        Path path = findFilePath(libs, filePath);

        if (path != null) {
            // Get resources as stream
            return Files.newInputStream(path);
        } else {
            throw new Exception("File " + filePath.toString() + " not found");
        }

    }

    /**
     * When two libraries hold the same relative path, the one iterated first wins; returns null
     * when none has it, including for an empty map.
     */
    public static Path findFilePath(Map<String, SourceLibrary> libs, Path filePath) {
        Path file = null;
        Iterator<SourceLibrary> it = libs.values().iterator();
        while (it.hasNext()) {
            SourceLibrary lib = it.next();
            file = lib.getPath().resolve(filePath);
            if (Files.exists(file)) {
                return file;
            }
        }

        return null;
    }

    /**
     * Same first-match search as findFilePath, but over config directories.
     */
    public static Path findConfigFilePath(Map<String, Config> configs, Path filePath) {
        Path file = null;
        Iterator<Config> it = configs.values().iterator();
        while (it.hasNext()) {
            Config cfg = it.next();
            file = cfg.getPath().resolve(filePath);
            if (Files.exists(file)) {
                return file;
            }
        }

        return null;
    }


    /**
     * Copies only when the target does not exist yet, so an existing file is kept even though
     * REPLACE_EXISTING is passed; missing parent directories are created first.
     */
    public static void copyAndPasteResource(String resourceFileName, Path targetPath) throws IOException, URISyntaxException {

        URI resource = SourceManager.class.getClassLoader().getResource(resourceFileName).toURI();
        // Paths.get on a jar: URI throws FileSystemNotFoundException unless a filesystem for that
        // jar is open, so one is looked up and created on first use; later calls find it already
        // open.
        if ("jar".equals(resource.getScheme())) {
            for (FileSystemProvider provider: FileSystemProvider.installedProviders()) {
                if (provider.getScheme().equalsIgnoreCase("jar")) {
                    try {
                        provider.getFileSystem(resource);
                    } catch (FileSystemNotFoundException e) {
                        // in this case we need to initialize it first:
                        provider.newFileSystem(resource, Collections.<String, Object>emptyMap());
                    }
                }
            }
        }

        Path resourceFilePath = Paths.get(resource);

        if (!Files.exists(targetPath)) {
            Files.createDirectories(targetPath.getParent());
            Files.copy(resourceFilePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Reads the whole resource as one UTF-8 string, after the same jar filesystem setup as
     * copyAndPasteResource.
     */
    public static String getFileFromResource(String resourceFilePath) throws URISyntaxException, IOException {

        URI resource = SourceManager.class.getClassLoader().getResource(resourceFilePath).toURI();
        if ("jar".equals(resource.getScheme())) {
            for (FileSystemProvider provider: FileSystemProvider.installedProviders()) {
                if (provider.getScheme().equalsIgnoreCase("jar")) {
                    try {
                        provider.getFileSystem(resource);
                    } catch (FileSystemNotFoundException e) {
                        // in this case we need to initialize it first:
                        provider.newFileSystem(resource, Collections.<String, Object>emptyMap());
                    }
                }
            }
        }

        Path filePath = Paths.get(resource);

        return Files.readString(filePath, Charset.forName("UTF-8"));
    }

}
