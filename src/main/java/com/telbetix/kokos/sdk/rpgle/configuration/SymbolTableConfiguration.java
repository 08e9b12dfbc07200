/*
 * Holds the Redis settings for the symbol table. By default it is disabled and points at localhost
 * on port 6379, database 0, with user and password held as empty text until they are set.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

/**
 * The "jariko.symbolTable" section: the Redis server that keeps program variables per session.
 */
public class SymbolTableConfiguration {

  private boolean enabled = false;
  private String host = "localhost";
  private int port = 6379;
  private String user = "";
  private String password = "";
  /**
   * Index of the Redis logical database. Redis numbers its databases from 0, which is also the
   * default here.
   */
  private int db = 0;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public int getDb() {
    return db;
  }

  public void setDb(int db) {
    this.db = db;
  }
}
