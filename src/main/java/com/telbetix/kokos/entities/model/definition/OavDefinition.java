/*
 * Describes one OAV: entity type and parameter, description, secondary name, data type, read-only
 * flag, mappings and filter adapter. The web-service DAO labels each value with the entity type
 * and parameter, and uses getMapping to locate the value in the JSON.
 */
package com.telbetix.kokos.entities.model.definition;

import java.util.ArrayList;
import java.util.List;

public class OavDefinition {

	private String entityType;
	private String entityParameter;
	private String description;
	private String secondaryName;
	private DataTypeDefinition dataType;
	private boolean readOnly;
	
	/**
	 * A list of mappings and a single mapping are held side by side and set independently, so the
	 * single mapping need not appear in the list.
	 */
	private List<MappingDefinition> mappings = new ArrayList<>();
	private MappingDefinition mapping;
	private OavFilterDefinition filterAdapter;

	public OavDefinition() {
	}

	/**
	 * Copy constructor; readOnly is not copied.
	 * @param def
	 */
	public OavDefinition(OavDefinition def) {
		this.entityType = def.entityType;
		this.entityParameter = def.entityParameter;
		this.description = def.description;
		this.secondaryName = def.secondaryName;
		this.dataType = def.dataType;
		// The copy is shallow: the mappings list, the mapping and the filter adapter are shared
		// with the source, so adding to the copy's list also changes the original.
		this.mappings = def.mappings;
		this.mapping = def.mapping;
		this.filterAdapter = def.filterAdapter;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSecondaryName() {
		return secondaryName;
	}

	public void setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
	}

	public DataTypeDefinition getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeDefinition dataType) {
		this.dataType = dataType;
	}

	public List<MappingDefinition> getMappings() {
		return mappings;
	}

	public void setMappings(List<MappingDefinition> mappings) {
		this.mappings = mappings;
	}

	public MappingDefinition getMapping() {
		return mapping;
	}

	public void setMapping(MappingDefinition mapping) {
		this.mapping = mapping;
	}

	public String getEntityParameter() {
		return entityParameter;
	}

	public void setEntityParameter(String entityParameter) {
		this.entityParameter = entityParameter;
	}
	
	public OavFilterDefinition getFilterAdapter() {
		return filterAdapter;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}	

	public void setFilterAdapter(OavFilterDefinition filterAdapter) {
		this.filterAdapter = filterAdapter;
	}
}
