/*
 * Serves a program entity whose instances are just the id values themselves: findById builds a
 * slice from the given value through createEntitySlice, without any lookup. Bulk and unfiltered
 * reads return empty iterators. Create, update and delete always throw, so nothing can be written,
 * and close has nothing to release.
 */
package com.telbetix.kokos.entities.dao.program;

import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.GeneralOav;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringEntityDAO extends AbstractProgramEntityDAO {

    @Override
    public EntitySlice findById(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, EntityOav oavId
    ) throws Exception {
        // oavId must be non-null, while its value may be null. def supplies the type and parameter
        // of the CODE OAV. oavList is not consulted, so the slice gets the CODE and DESCRIPTION
        // OAVs whatever names are asked for.
        return createEntitySlice(def, oavId.getValue());
    }

    @Override
    public Iterator<EntitySlice> findMany(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, List<EntityOav> oavIds
    ) throws Exception {
        // Nothing is enumerated here: the iterator is empty for any ids passed, and find below
        // behaves the same way.
        return new ArrayList<EntitySlice>().iterator();
    }

    @Override
    public Iterator<EntitySlice> find(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList
    ) throws Exception {
        return new ArrayList<EntitySlice>().iterator();
    }
    
    /**
     * The slice code is the value's text, while both OAVs keep the value object itself. For
     * example, the Integer 7 gives the code "7" and OAV values of 7. A null value becomes "" in
     * all three places.
     */
    private EntitySlice createEntitySlice(EntitySliceDefinition classDefinition, Object value) throws Exception {
        EntitySlice slice = new EntitySlice();
    
        // Set main code
        slice.setCode(value != null ? value.toString() : "");
    
        // Set Code OAV
        slice.getOavs().put(
            GeneralOav.CODE.getOavName(), 
            new EntityOav(
                classDefinition.getType(), 
                classDefinition.getParameter(), 
                value != null ? value : ""
            )
        );
    
        // Set Description OAV
        slice.getOavs().put(
            GeneralOav.DESCRIPTION.getOavName(), 
            new EntityOav(value != null ? value : "")
        );
    
        return slice;
    }

    @Override
    public void close() throws Exception {
        // Nothing to do here
    }

    @Override
    public EntitySlice create(
        ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice
    ) throws Exception {
        // Each write operation is refused with an exception. Its message joins the type and
        // parameter with no separator between them.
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
}
