/*
 * Mapping that reads an OAV from a JSON field; the constructor fixes its type to JSON_FIELD. The
 * web-service DAO uses the path as a top-level key, and reads from the secondary service when
 * secondaryServiceField is set.
 */
package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.entities.annotations.JsonPath;
import com.telbetix.kokos.entities.annotations.SecondaryServiceField;

public class JsonPathFieldDefinition extends MappingDefinition {

	private JsonPath jsonPath;
	private SecondaryServiceField secondaryServiceField;

	public JsonPathFieldDefinition() {
		super.setType(MappingTypeDefinition.JSON_FIELD);
	}

	public JsonPath getJsonPath() {
		return jsonPath;
	}

	public void setJsonPath(JsonPath jsonPath) {
		this.jsonPath = jsonPath;
	}

	public SecondaryServiceField getSecondaryServiceField() {
		return secondaryServiceField;
	}

	public void setSecondaryServiceField(SecondaryServiceField secondaryServiceField) {
		this.secondaryServiceField = secondaryServiceField;
	}
}
