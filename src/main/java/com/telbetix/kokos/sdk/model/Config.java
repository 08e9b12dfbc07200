package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.model.dto.ConfigDTO;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A config folder of an environment; its reload-tables folder holds the reload connections.
 */
public class Config {

    private Path path;

    public Config(ConfigDTO configDTO) {
        this.path = Paths.get(configDTO.getPath());
    }

    public Path getPath() {
        return path;
    }
}
