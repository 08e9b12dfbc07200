package com.telbetix.kokos.me.batch.dto;

import com.telbetix.kokos.sdk.model.KokosUser;

import java.io.Serializable;

/**
 * Serializable form of the user who scheduled a job, kept in the Quartz job data.
 */
public class KokosUserInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String enviroment;

	public KokosUserInfoDTO(KokosUser user) {
		this.username = user.getUsername();
		this.enviroment = user.getEnvironment();
	}

	public String getUsername() {
		return username;
	}

	public String getEnviroment() {
		return enviroment;
	}
}
