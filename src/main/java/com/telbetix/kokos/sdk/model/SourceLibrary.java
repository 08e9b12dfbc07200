package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.model.dto.SourceLibraryDTO;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A library folder (JASRC, SCP_SET, SCP_LAY, SCP_SCH, ENTITIES, ...) and the git repository it
 * comes from.
 */
public class SourceLibrary {

    private Path path;
    private String repo;

    public SourceLibrary(SourceLibraryDTO libraryDTO) {
        this.path = Paths.get(libraryDTO.getPath());
        this.repo = libraryDTO.getRepo();
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getRepo() {
        return repo;
    }
}
