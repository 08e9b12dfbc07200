package com.telbetix.kokos.me.configuration;

/**
 * The Quartz scheduler of batch jobs. jdbcUrl names the MySQL/MariaDB server with its user and
 * password in the user info, e.g. jdbc:mysql://root:secret@127.0.0.1:3306.
 */
public class BatchConfiguration {

	private String jdbcUrl;
	private int threadCount = 5;
	private int threadPriority = 5;
	private int misfireThreshold = 60000;
	private int clusterCheckInterval = 20000;

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	public void setThreadPriority(int threadPriority) {
		this.threadPriority = threadPriority;
	}

	public int getMisfireThreshold() {
		return misfireThreshold;
	}

	public void setMisfireThreshold(int misfireThreshold) {
		this.misfireThreshold = misfireThreshold;
	}

	public int getClusterCheckInterval() {
		return clusterCheckInterval;
	}

	public void setClusterCheckInterval(int clusterCheckInterval) {
		this.clusterCheckInterval = clusterCheckInterval;
	}
}
