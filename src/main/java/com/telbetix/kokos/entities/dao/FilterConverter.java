package com.telbetix.kokos.entities.dao;

import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;

import java.util.List;

/**
 * Base for turning a list of FilterModel into a query object of type T for a given slice
 * definition.
 */
public abstract class FilterConverter<T> {
    public abstract T convert(EntitySliceDefinition definition, List<FilterModel> filterModels) throws Exception;
}
