package com.telbetix.kokos.entities.converter;

import com.telbetix.kokos.entities.model.definition.OavDefinition;

/**
 * Makes the converter of an OAV.
 */
public interface EntityConverterAbstractFactory<T> {

    T create(OavDefinition oavDefinition) throws Exception;
}
