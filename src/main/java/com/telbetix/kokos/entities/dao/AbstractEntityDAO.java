/*
 * Abstract contract for reading and writing entity slices. It is AutoCloseable, so implementations
 * can release their resources in try-with-resources. Every operation receives the execution
 * context, the entity context and the slice definition. Reads also take a list of strings, and
 * single-item operations identify their target with an EntityOav.
 */
package com.telbetix.kokos.entities.dao;

import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractEntityDAO implements AutoCloseable{

    /**
     * Takes one EntityOav and returns one slice. findMany is the multi-key form: it takes a list
     * of EntityOav and returns an iterator.
     */
    public abstract EntitySlice findById(ExecutionContext context, EntityContext entityContext,
                                         EntitySliceDefinition definition, List<String> oavList, EntityOav oav) throws Exception;

    public abstract Iterator<EntitySlice> findMany(ExecutionContext context, EntityContext entityContext,
                                                 EntitySliceDefinition definition, List<String> oavList, List<EntityOav> oavs) throws Exception;

    /**
     * Takes no key oav, so it can only narrow its results through the definition and contexts;
     * results come back as an iterator.
     */
    public abstract Iterator<EntitySlice> find(ExecutionContext context, EntityContext entityContext,
                                               EntitySliceDefinition definition, List<String> oavList) throws Exception;

    /**
     * Returns a slice, unlike update and delete, which return nothing.
     */
    public abstract EntitySlice create(ExecutionContext context, EntityContext entityContext,
                                       EntitySliceDefinition definition, EntitySlice slice) throws Exception;

    public abstract void update(ExecutionContext context, EntityContext entityContext,
                                EntitySliceDefinition definition, EntitySlice slice) throws Exception;

    public abstract void delete(ExecutionContext context, EntityContext entityContext,
                                EntitySliceDefinition definition, EntityOav entityOav) throws Exception;
}
