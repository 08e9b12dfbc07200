/*
 * Walks the master slices one at a time and builds one entity from each master slice. The
 * providers supply the other slices, each looked up by the master slice's value of that provider's
 * key oav. When hasFiltersOnSlices is set, every raw filter of the entity context is checked
 * against the built entity in memory, and entities that fail are skipped. hasNext fetches ahead
 * into a one-entity buffer, and next() drains that buffer.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.dao.DataSourceProvider;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityIterator implements Iterator<Entity> {

	private final EntityDefinition def;
	private final Iterator<EntitySlice> masterIterator;
	private final List<DataSourceProvider> providers;
	private final EntityContext entityContext;
	/**
	 * Chooses once, at construction, between the filtered and the unfiltered fetch path.
	 */
	private boolean hasFiltersOnSlices;
	private Entity next;

	public EntityIterator(EntityDefinition def, Iterator<EntitySlice> masterIterator, List<DataSourceProvider> providers, EntityContext entityContext, boolean hasFiltersOnSlices) {
		this.def = def;
		this.masterIterator = masterIterator;
		this.providers = providers;
		this.entityContext = entityContext;
		this.hasFiltersOnSlices = hasFiltersOnSlices;
	}

	@Override
	public boolean hasNext() {
		// An entity fetched by an earlier hasNext waits for next().
		if (next != null) {
			return true;
		}
		if (hasFiltersOnSlices) {
			next = getFilteredNextEntity();
		} else {
			next = getNotFilteredNextEntity();
		}
		if (next != null) {
			return true;
		}
		return false;
	}

	@Override
	public Entity next() {
		// At the end of the master slices, next() returns null instead of throwing
		// NoSuchElementException.
		hasNext();
		Entity entity = next;
		next = null;
		return entity;
	}

	private Entity getFilteredNextEntity() {
		Entity entity = getNotFilteredNextEntity();
		// When this path is used, the entity context must be non-null and hold the raw filters.
		while (entity != null && !EntityFilterManager.match(entity, entityContext.getRawFilters())) {
			entity = getNotFilteredNextEntity();
		}
		return entity;
	}

	private Entity getNotFilteredNextEntity() {
		if (masterIterator.hasNext()) {
			List<EntitySlice> slices = new ArrayList<EntitySlice>();
			EntitySlice slice = masterIterator.next();
			slices.add(slice);
			for (DataSourceProvider p : providers) {
				// A provider is skipped when the master slice has no value for its key oav.
				// Otherwise the value's toString() is the lookup key.
				if (slice.getOavs().get(p.getOavKey()) != null && slice.getOavs().get(p.getOavKey()).getValue() != null) {
					EntitySlice s = null;
					try {
						s = p.get(slice.getOavs().get(p.getOavKey()).getValue().toString());
					} catch (Exception e) {
						// Iterator methods cannot throw checked exceptions, so a provider failure
						// is rethrown unchecked.
						throw new RuntimeException(e);
					}
					// A provider with no slice for the key is left out, and the entity is built
					// from the remaining slices.
					if (s != null) {
						slices.add(s);
					}
				}
			}
			return EntityBuilderManager.createEntity(def, slices);
		} else {
			return null;
		}
	}

}
