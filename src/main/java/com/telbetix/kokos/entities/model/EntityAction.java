package com.telbetix.kokos.entities.model;

/**
 * An action of an entity: the FUN it executes, its description and icon (i).
 */
public class EntityAction {

	private String description;
	private String i;
	private String exec;

	public EntityAction() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}
}
