package com.telbetix.kokos.entities.model.definition;

/**
 * SQL functions for filtering an OAV, each a format with one %s; blank means none.
 */
public class OavFilterDefinition {

	private String fieldFunction;
	private String fieldValueFunction;

	public OavFilterDefinition() {
	}

	public String getFieldFunction() {
		return fieldFunction;
	}

	public void setFieldFunction(String fieldFunction) {
		this.fieldFunction = fieldFunction;
	}

	public String getFieldValueFunction() {
		return fieldValueFunction;
	}

	public void setFieldValueFunction(String fieldValueFunction) {
		this.fieldValueFunction = fieldValueFunction;
	}
}
