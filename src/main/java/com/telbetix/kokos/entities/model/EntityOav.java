package com.telbetix.kokos.entities.model;

/**
 * The value of one OAV with its object class. Slices keep the value as the data source gives it;
 * an entity keeps its string form.
 */
public class EntityOav {

	private String type;
	private String parameter;
	private Object value;
	private boolean readOnly;

	public EntityOav() {
	}

	public EntityOav(Object value) {
		this.value = value;
	}

	public EntityOav(String type, String parameter, Object value) {
		this.type = type;
		this.parameter = parameter;
		this.value = value;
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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
