package com.telbetix.jardis.jariko.lsp.model;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

/**
 * Keeps the files of this machine in step with what the editor did to its own: with an editor on
 * this machine they are the same files, and what is already done is left as it is.
 */
public class WorkspaceMgr {

    private final Function<Path, Path> localWorkspace;

    public WorkspaceMgr(Function<Path, Path> localWorkspace) {
        this.localWorkspace = localWorkspace;
    }

    private Path path(URI uri) {
        return localWorkspace.apply(Paths.get(uri));
    }

    /**
     * Nothing is written without a text.
     */
    public void save(URI uri, String text) throws IOException {
        if (text != null) {
            Files.createDirectories(path(uri).getParent());
            Files.writeString(path(uri), text);
        }
    }

    public String load(URI uri) throws IOException {
        return Files.readString(path(uri));
    }

    public void renameFile(URI from, URI to) throws IOException {
        if (Files.exists(path(from)) && !Files.exists(path(to))) {
            Files.move(path(from), path(to));
        }
    }

    public void deleteFile(URI uri) throws IOException {
        Files.deleteIfExists(path(uri));
    }
}
