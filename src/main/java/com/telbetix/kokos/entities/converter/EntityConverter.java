package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

/**
 * Converts OAV values between the form a data source keeps and the string form of the FE.
 */
public interface EntityConverter {

    String valueToString(OavDefinition oavDefinition, Object value) throws Exception;

    Object stringToValue(OavDefinition oavDefinition, String value) throws Exception;
}
