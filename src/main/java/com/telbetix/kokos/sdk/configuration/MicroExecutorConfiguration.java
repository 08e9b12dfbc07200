/*
 * Holds the server configuration read from the "server" property. BASE_DIR, the directory
 * etc/kokos under the user's home, is excluded from JSON mapping.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Path;
import java.nio.file.Paths;

public class MicroExecutorConfiguration {

    @JsonIgnore
    public static final Path BASE_DIR = Paths.get(System.getProperty("user.home"), "etc", "kokos");
    @JsonProperty("server")
    private ServerConfiguration server = new ServerConfiguration();

    public ServerConfiguration getServer() {
        return server;
    }

    public void setServer(ServerConfiguration server) {
        this.server = server;
    }
}
