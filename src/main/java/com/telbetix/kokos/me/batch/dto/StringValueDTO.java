/*
 * Serializable carrier for one string parameter, holding its text and its varying flag. It lets
 * parameters be kept in a Quartz job data map and rebuilt as StringValue.
 */
package com.telbetix.kokos.me.batch.dto;

import java.io.Serializable;

public class StringValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String value;
	private boolean varying;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isVarying() {
		return varying;
	}

	public void setVarying(boolean varying) {
		this.varying = varying;
	}

	@Override
	public String toString() {
		return "StringValueDTO [value=" + value + ", varying=" + varying + "]";
	}

}
