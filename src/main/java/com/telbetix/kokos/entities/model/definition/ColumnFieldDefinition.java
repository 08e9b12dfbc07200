package com.telbetix.kokos.entities.model.definition;

/**
 * Mapping of an OAV to a column; tableName is where inserts and updates write.
 */
public class ColumnFieldDefinition extends MappingDefinition {

	private String tableName;
	private String columnName;

	public ColumnFieldDefinition() {
		super.setType(MappingTypeDefinition.COLUMN);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
