/*
 * Carries a configuration's path as a JSON string, taken from the Config's Path through toString;
 * unknown keys are skipped when it is read.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.Config;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigDTO {

    @JsonProperty("path")
    private String path = "";

    public ConfigDTO() {
    }

    public ConfigDTO(Config config) {
        this.path = config.getPath().toString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
