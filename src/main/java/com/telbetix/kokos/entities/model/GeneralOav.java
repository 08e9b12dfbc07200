package com.telbetix.kokos.entities.model;

/**
 * The OAVs every entity class may carry: its code and its description.
 */
public enum GeneralOav {
	CODE("I/02"),
	DESCRIPTION("I/01");

	private final String oavName;

	GeneralOav(String oavName) {
		this.oavName = oavName;
	}

	public String getOavName() {
		return oavName;
	}
}
