// Stand-in for the Jardis server framework (LSP/DAP over TCP): the settings of the server.
package com.telbetix.jardis.endpoint;

public class JardisServerConfiguration {

    private int port = 9091;
    private int shutdownPort = 9092;
    private String shutdownPassword = "";

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getShutdownPort() {
        return shutdownPort;
    }

    public void setShutdownPort(int shutdownPort) {
        this.shutdownPort = shutdownPort;
    }

    public String getShutdownPassword() {
        return shutdownPassword;
    }

    public void setShutdownPassword(String shutdownPassword) {
        this.shutdownPassword = shutdownPassword;
    }
}
