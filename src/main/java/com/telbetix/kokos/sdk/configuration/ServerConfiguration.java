package com.telbetix.kokos.sdk.configuration;

/**
 * The "server" section of the YAML file: the HTTP port and the most threads Jetty may use.
 */
public class ServerConfiguration {

    private int port = 8080;
    private int threadPoolSize = 200;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }
}
