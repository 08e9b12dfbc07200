package com.telbetix.kokos.entities.model.definition;

import java.util.LinkedHashMap;

/**
 * The part of an entity definition that one data source holds: its OAVs, each with the mapping of
 * that source, and the key OAV that joins it to the other slices.
 */
public class EntitySliceDefinition {

	private String type;
	private String parameter;
	private DataSourceDefinition dataSourceDefinition;
	private String keyOav;
	private LinkedHashMap<String, OavDefinition> oavs = new LinkedHashMap<>();

	public EntitySliceDefinition() {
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

	public DataSourceDefinition getDataSourceDefinition() {
		return dataSourceDefinition;
	}

	public void setDataSourceDefinition(DataSourceDefinition dataSourceDefinition) {
		this.dataSourceDefinition = dataSourceDefinition;
	}

	public String getKeyOav() {
		return keyOav;
	}

	public void setKeyOav(String keyOav) {
		this.keyOav = keyOav;
	}

	public LinkedHashMap<String, OavDefinition> getOavs() {
		return oavs;
	}
}
