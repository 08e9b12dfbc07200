/*
 * Holds the jardis settings: an enabled flag that is off by default, a main port of 9091, and a
 * shutdown port of 9092 with its password.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

/**
 * The "jardis" section: whether the ME starts Jardis, and its ports.
 */
public class JardisConfiguration {

  private boolean enabled = false;
  /**
   * These defaults stay until a setter replaces them, so by default the two ports differ.
   */
  private int port = 9091;
  private int shutdownPort = 9092;
  private String shutdownPassword = "";

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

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
