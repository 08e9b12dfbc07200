/*
 * Carries a source library's path and repository name as JSON strings, both starting as empty
 * text. The path comes from the library's Path through toString.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.SourceLibrary;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceLibraryDTO {

    @JsonProperty("path")
    private String path = "";

    @JsonProperty("repo")
    private String repo = "";

    public SourceLibraryDTO() {
    }

    /**
     * The library's path must be non-null, because toString is called on it.
     */
    public SourceLibraryDTO(SourceLibrary library) {
        this.path = library.getPath().toString();
        this.repo = library.getRepo();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRepo() {
        return repo;
    }

    public void setRepo(String repo) {
        this.repo = repo;
    }
}
