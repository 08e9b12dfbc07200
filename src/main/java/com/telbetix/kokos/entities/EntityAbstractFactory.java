package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.model.definition.DataSourceDefinition;

/**
 * @class EntityAbstractFactory
 *        Factory of the object that serves a data source of an entity
 */
public interface EntityAbstractFactory<T> {

	T create(DataSourceDefinition definition) throws Exception;
}
