package com.telbetix.kokos.entities.dao;

import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;

/**
 * Base for key lookups of slices. The constructor stores the context, the definition and the name
 * of the key oav, but does not read the iterator; subclasses consume it and index each slice by
 * its key value. Callers then fetch slices with get.
 */
public abstract class DataSourceProvider implements AutoCloseable{
    private final String oavKey;
    private final ExecutionContext context;
    private final EntitySliceDefinition definition;
    public DataSourceProvider(ExecutionContext context, EntitySliceDefinition definition,
                              Iterator<EntitySlice> iterator, String oavKey) {
        this.oavKey = oavKey;
        this.context = context;
        this.definition = definition;
    }

    /**
     * Returns the slice whose key oav value has this string form, or whatever the subclass yields
     * when the key is unknown.
     */
    public abstract EntitySlice get(String valueOfKey) throws Exception;

    public String getOavKey() {
        return oavKey;
    }

    public ExecutionContext getContext() {
        return context;
    }

    public EntitySliceDefinition getDefinition() {
        return definition;
    }
}
