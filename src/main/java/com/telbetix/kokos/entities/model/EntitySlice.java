package com.telbetix.kokos.entities.model;

import java.util.LinkedHashMap;

/**
 * The part of an entity kept in one data source: its code and the OAVs of that source.
 */
public class EntitySlice {

	private String code;
	private LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<>();

	public EntitySlice() {
	}

	public EntitySlice(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public LinkedHashMap<String, EntityOav> getOavs() {
		return oavs;
	}

	public void setOavs(LinkedHashMap<String, EntityOav> oavs) {
		this.oavs = oavs;
	}
}
