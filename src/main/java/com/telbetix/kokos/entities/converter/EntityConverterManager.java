package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

/**
 * Converts a value with the converter the factory picks for its OAV definition (which may be
 * null).
 */
public class EntityConverterManager {

    public static String valueToString(OavDefinition oavDefinition, Object value) throws Exception {
        return new EntityConverterFactory().create(oavDefinition).valueToString(oavDefinition, value);
    }

    public static Object stringToValue(OavDefinition oavDefinition, String value) throws Exception {
        return new EntityConverterFactory().create(oavDefinition).stringToValue(oavDefinition, value);
    }
}
