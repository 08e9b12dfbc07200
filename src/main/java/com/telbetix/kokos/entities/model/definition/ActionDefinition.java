package com.telbetix.kokos.entities.model.definition;

/**
 * An action as the definition declares it; exec may hold [T1], [P1] and [K1].
 */
public class ActionDefinition {

	private String description;
	private String exec;
	private String icon;

	public ActionDefinition() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
