/*
 * Answers lookups for a program entity without any storage. findById turns the id value into a
 * bare slice, and findMany and find always return empty iterators. Create, update and delete
 * always throw, so the entity is read-only, and close has nothing to release.
 */
package com.telbetix.kokos.entities.dao.program;

import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemEntityDAO extends AbstractProgramEntityDAO {

    @Override
    public EntitySlice findById(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, EntityOav oavId
    ) throws Exception {
        // Only the code is filled, from the id value's text, or "" when the value is null. Unlike
        // the string entity, no OAVs are put in the slice, and oavList is ignored.
        return new EntitySlice(oavId.getValue() != null ? oavId.getValue().toString() : "");
    }

    @Override
    public Iterator<EntitySlice> findMany(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, List<EntityOav> oavIds
    ) throws Exception {
        // No ids are resolved in bulk: the iterator is empty whatever ids are passed, and find
        // below does the same.
        return new ArrayList<EntitySlice>().iterator();
    }

    @Override
    public Iterator<EntitySlice> find(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList
    ) throws Exception {
        return new ArrayList<EntitySlice>().iterator();
    }

    @Override
    public EntitySlice create(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice
    ) throws Exception {
        // Each write operation throws. The message joins the type and parameter with no separator
        // between them.
        throw new Exception("Creation of the entity " + def.getType() + def.getParameter() + " is not permitted");
    }

    @Override
    public void update(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice
    ) throws Exception {
        throw new Exception("Updating of the entity " + def.getType() + def.getParameter() + " is not permitted");
    }

    @Override
    public void delete(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntityOav idOav
    ) throws Exception {
        throw new Exception("Deletion of the entity " + def.getType() + def.getParameter() + " is not permitted");
    }

    @Override
    public void close() throws Exception {
        // Nothing to do here
    }
}
