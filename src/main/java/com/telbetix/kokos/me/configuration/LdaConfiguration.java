package com.telbetix.kokos.me.configuration;

/**
 * The Redis server of the local data area. User and password stay null when not set.
 */
public class LdaConfiguration {

	private String host = "127.0.0.1";
	private Integer port = 6379;
	private Integer db = 0;
	private String user;
	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getDb() {
		return db;
	}

	public void setDb(Integer db) {
		this.db = db;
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
}
