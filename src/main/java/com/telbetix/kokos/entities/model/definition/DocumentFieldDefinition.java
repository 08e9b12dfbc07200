package com.telbetix.kokos.entities.model.definition;

/**
 * Mapping of an OAV to a key of the documents of a collection.
 */
public class DocumentFieldDefinition extends MappingDefinition {

	private String key;

	public DocumentFieldDefinition() {
		super.setType(MappingTypeDefinition.DOCUMENT_FIELD);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
