package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

/**
 * The object V2SI/NO is a yes/no flag whose codes are "1" (yes) and "0" (no): a Boolean becomes
 * its code and back, a String is kept as it is.
 */
public class TelbetixV2SINOConverter implements EntityConverter {

    private static final String YES = "1";
    private static final String NO = "0";

    @Override
    public String valueToString(OavDefinition oavDefinition, Object value) throws Exception {
        switch (oavDefinition.getDataType()) {
            case BOOLEAN: return Boolean.TRUE.equals(value) ? YES : NO;
            case STRING: return value != null ? value.toString() : "";
            default: throw new UnsupportedOperationException("Telbetix V2SI/NO converter can't convert " + oavDefinition.getDataType());
        }
    }

    @Override
    public Object stringToValue(OavDefinition oavDefinition, String value) throws Exception {
        switch (oavDefinition.getDataType()) {
            case BOOLEAN: return YES.equals(value != null ? value.trim() : null);
            case STRING: return value;
            default: throw new UnsupportedOperationException("Telbetix V2SI/NO converter can't convert " + oavDefinition.getDataType());
        }
    }
}
