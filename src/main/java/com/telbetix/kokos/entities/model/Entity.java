package com.telbetix.kokos.entities.model;

import java.util.LinkedHashMap;

/**
 * An entity as the services show it: its class, code and description, the OAVs of all its slices
 * as strings, and its actions.
 */
public class Entity {

	private String type;
	private String parameter;
	private String code;
	private String description;
	private LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<>();
	private LinkedHashMap<String, EntityAction> actions = new LinkedHashMap<>();

	public Entity() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LinkedHashMap<String, EntityOav> getOavs() {
		return oavs;
	}

	public LinkedHashMap<String, EntityAction> getActions() {
		return actions;
	}
}
