package com.telbetix.kokos.entities.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter as written: the OAV, an operator symbol or code (see FilterModel.Operator), the value
 * and the logical operator that joins it to the others.
 */
public class RawFilterModel {

	private static final String FILTER_SEPARATOR = "\\|";
	private static final String PART_SEPARATOR = ";";

	private String oav;
	private String operator;
	private String value = "";
	private String logicalOperator = FilterModel.LogicalOperator.AND.getValue();

	public RawFilterModel() {
	}

	/**
	 * Reads the FILTER(...) text of a FUN: filters "oav;operator;value[;AND|OR]" separated by "|",
	 * e.g. "I/01;SC;Ros|I/04;EQ;1;OR". The logical operator defaults to AND.
	 */
	public static List<RawFilterModel> fromString(String text) {
		List<RawFilterModel> filters = new ArrayList<>();
		if (text == null) {
			return filters;
		}
		for (String filter : text.split(FILTER_SEPARATOR)) {
			if (filter.isBlank()) {
				continue;
			}
			String[] parts = filter.trim().split(PART_SEPARATOR, -1);
			RawFilterModel raw = new RawFilterModel();
			raw.setOav(parts[0].trim());
			raw.setOperator(parts.length > 1 ? parts[1].trim() : "");
			raw.setValue(parts.length > 2 ? parts[2] : "");
			if (parts.length > 3 && !parts[3].isBlank()) {
				raw.setLogicalOperator(parts[3].trim());
			}
			filters.add(raw);
		}
		return filters;
	}

	public String getOav() {
		return oav;
	}

	public void setOav(String oav) {
		this.oav = oav;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
}
