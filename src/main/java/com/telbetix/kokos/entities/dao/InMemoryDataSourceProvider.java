package com.telbetix.kokos.entities.dao;

import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads every slice from the iterator once, at construction, into a HashMap keyed by the string
 * form of its key oav value. get then answers from that map, and close has nothing to release.
 */
public class InMemoryDataSourceProvider extends DataSourceProvider{
    private Map<String, EntitySlice> cache = new HashMap<>();
    public InMemoryDataSourceProvider(ExecutionContext context, EntitySliceDefinition definition, Iterator<EntitySlice> iterator, String oavKey) {
        super(context, definition, iterator, oavKey);
        while (iterator.hasNext()){
            EntitySlice e = iterator.next();
            // A later slice with the same key replaces an earlier one. A slice lacking the key
            // oav, or holding a null value, throws NullPointerException here.
            cache.put(e.getOavs().get(oavKey).getValue().toString(), e);
        }
    }

    @Override
    public EntitySlice get(String valueOfKey) {
        // An unknown key returns null.
        return cache.get(valueOfKey);
    }

    @Override
    public void close() throws Exception {

    }
}
