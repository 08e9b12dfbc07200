/*
 * Jackson-mapped copy of an Environment: a develop flag plus configs and libraries keyed by name,
 * each value converted to ConfigDTO or SourceLibraryDTO.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.Environment;

import java.util.LinkedHashMap;

/**
 * Unknown JSON properties are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentDTO {

    @JsonProperty("develop")
    private boolean develop = false;

    @JsonProperty("configs")
    private LinkedHashMap<String,ConfigDTO> configs = new LinkedHashMap<>();

    @JsonProperty("libraries")
    private LinkedHashMap<String, SourceLibraryDTO> libraries = new LinkedHashMap<>();

    public EnvironmentDTO() {
    }

    /**
     * Copies develop and wraps each config and library in a new DTO under the same key; env and
     * both its maps must be non-null.
     */
    public EnvironmentDTO(Environment env) {
        develop = env.getDevelop();
        env.getConfigs().forEach((k, v) -> configs.put(k, new ConfigDTO(v)));
        env.getLibraries().forEach((k, v) -> libraries.put(k, new SourceLibraryDTO(v)));
    }

    public boolean getDevelop() {
        return develop;
    }

    public void setDevelop(boolean develop) {
        this.develop = develop;
    }

    public LinkedHashMap<String, SourceLibraryDTO> getLibraries() {
        return libraries;
    }

    public void setLibraries(LinkedHashMap<String, SourceLibraryDTO> libraries) {
        this.libraries = libraries;
    }

    public LinkedHashMap<String, ConfigDTO> getConfigs(){
        return configs;
    }

    public void setConfigs(LinkedHashMap<String, ConfigDTO> configs) {
        this.configs = configs;
    }
}
