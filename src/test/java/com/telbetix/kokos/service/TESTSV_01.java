/*
 * Serves entity slices from a static in-memory map keyed by slice code, acting as the service of a
 * service data source in the entity tests. create and update both put a slice under its code, so a
 * second slice with the same code replaces the first. find iterates every stored slice, and
 * findMany returns the slices of the asked ids in their order, skipping ids not stored. The map is
 * static, so slices outlive each instance and are shared by every user of the class in the JVM.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.service.dao.KokosEntityDAOService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The service of a service data source in the entity tests: it keeps the slices it is sent, by
 * code, in memory.
 */
public class TESTSV_01 extends KokosEntityDAOService {

    /**
     * ConcurrentHashMap allows concurrent requests, and it refuses null keys and values, so a
     * slice with a null code makes put throw NullPointerException.
     */
    private static final Map<String, EntitySlice> SLICES = new ConcurrentHashMap<>();

    @Override
    public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, String id) {
        // Answers null when no slice has that code.
        return SLICES.get(id);
    }

    @Override
    public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext, List<String> ids) {
        // The results are gathered into a list first, so the iterator is unaffected by later
        // changes to the map.
        return ids.stream().map(SLICES::get).filter(Objects::nonNull).collect(Collectors.toList()).iterator();
    }

    @Override
    public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext) {
        // Iterates the map's live values; the ConcurrentHashMap iterator never throws for changes
        // made while iterating.
        return SLICES.values().iterator();
    }

    @Override
    public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) {
        SLICES.put(slice.getCode(), slice);
        return slice;
    }

    @Override
    public void update(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) {
        SLICES.put(slice.getCode(), slice);
    }

    @Override
    public void delete(ExecutionContext executionContext, EntityContext entityContext, String id) {
        // Removing an unknown id leaves the map unchanged.
        SLICES.remove(id);
    }
}
