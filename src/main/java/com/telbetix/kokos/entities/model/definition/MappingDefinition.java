package com.telbetix.kokos.entities.model.definition;

/**
 * The mapping of an OAV to one data source. The as methods are unchecked casts to the kind that
 * getType names.
 */
public abstract class MappingDefinition {

	private MappingTypeDefinition type;
	private String dataSourceId;

	public MappingTypeDefinition getType() {
		return type;
	}

	public void setType(MappingTypeDefinition type) {
		this.type = type;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public ColumnFieldDefinition asColumnField() {
		return (ColumnFieldDefinition) this;
	}

	public DocumentFieldDefinition asDocumentField() {
		return (DocumentFieldDefinition) this;
	}

	public JsonPathFieldDefinition asJsonPathField() {
		return (JsonPathFieldDefinition) this;
	}
}
