// Stand-in for the Jardis server framework (LSP/DAP over TCP): the listener.
package com.telbetix.jardis.endpoint;

public class JardisServer {

    private final JardisServerConfiguration configuration;

    public JardisServer(JardisServerConfiguration configuration) {
        this.configuration = configuration;
    }

    public JardisServerConfiguration getConfiguration() {
        return configuration;
    }
}
