package com.telbetix.kokos.entities.model.definition;

/**
 * Where an OAV lives in a data source: a table column, a document key or a JSON record key.
 */
public enum MappingTypeDefinition {
	COLUMN,
	DOCUMENT_FIELD,
	JSON_FIELD
}
