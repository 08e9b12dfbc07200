/*
 * Reads and writes one entity type whose oavs are split into slices, each stored in its own data
 * source. The first entry of the split definitions acts as the master slice. Reads query the
 * master DAO, fetch each other slice through a DataSourceProvider, and join them lazily in an
 * EntityIterator. Writes loop over the slices with a fresh DAO per slice. The master DAO and every
 * provider created by find or findMany stay open until close(), so the manager belongs in
 * try-with-resources.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.dao.DataSourceProvider;
import com.telbetix.kokos.entities.dao.InMemoryDataSourceProvider;
import com.telbetix.kokos.entities.dao.RedisDataSourceProvider;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.RawFilterModel;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityManager implements AutoCloseable {

	private final ExecutionContext executionContext;
	private final EntityDefinition definition;
	/**
	 * Iteration order matters: the first entry is the master. Reads skip entries with a null key,
	 * while create, update and delete walk every entry.
	 */
	private final Map<String, EntitySliceDefinition> definitions;
	/**
	 * Built from the first data source of the definition and reused by every read. Construction
	 * fails if the definition has no data source.
	 */
	private final AbstractEntityDAO masterDao;
	/**
	 * Grows with each find or findMany call and is emptied by nothing. close() closes everything
	 * it holds.
	 */
	private final List<DataSourceProvider> providers = new ArrayList<>();

	/*
	 * by default Redis is the data source provider for every entity
	 * use setDataSourceProviderType to change it
	 */
	private Class<? extends DataSourceProvider> dataSourceProviderType = RedisDataSourceProvider.class;

	public EntityManager(ExecutionContext executionContext, String entityType, String entityParameter) throws Exception {
		this.executionContext = executionContext;
		this.definition = EntityDefinitionManager.getDefinition(entityType, entityParameter, executionContext);
		this.definitions = EntityDefinitionManager.split(definition);
		this.masterDao = new EntityFactory().create(definition.getDataSources().values().iterator().next());
	}

	public Entity findById(EntityContext entityContext, String id) throws Exception {

		OavDefinition idOavDefinition = definition.getOavs().get(definition.getIdOav());
		if (idOavDefinition == null)
			throw new Exception("Id oav for entity " + definition.getType() + definition.getParameter() + " not found");

		List<EntitySlice> slices = new ArrayList<EntitySlice>();
		// The master is taken as the first entry, matching the entry findMany and find select by
		// key.
		EntitySliceDefinition masterSliceDef = definitions.entrySet().iterator().next().getValue();

		EntityOav idOav = EntityBuilderManager.createEntityOav(idOavDefinition, id);

		// Only the master lookup raises not-found. The other slices' results are added even when
		// null.
		EntitySlice slice = masterDao.findById(executionContext, entityContext, masterSliceDef, List.copyOf(masterSliceDef.getOavs().keySet()), idOav);
		if (slice == null) {
			throw new Exception("Entity " + masterSliceDef.getType() + masterSliceDef.getParameter() + " " + id + " not found");
		}
		slices.add(slice);
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			// The master is skipped by reference comparison of its definition.
			if (entry.getKey() == null || entry.getValue() == masterSliceDef)
				continue;
			EntitySliceDefinition sliceDefinition = entry.getValue();
			AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
			EntitySlice e = dao.findById(executionContext, entityContext, sliceDefinition, List.copyOf(sliceDefinition.getOavs().keySet()), idOav);
			// Each non-master DAO lives only for one lookup.
			dao.close();
			slices.add(e);
		}

		return EntityBuilderManager.createEntity(definition, slices);
	}

	public Iterator<Entity> findMany(EntityContext entityContext, List<String> ids) throws Exception {
		
		List<EntityOav> oavs = new ArrayList<EntityOav>();

		// For an empty id list the id oav is never checked, and the master DAO receives an empty
		// oav list.
		for (String id : ids) {
			OavDefinition idOavDefinition = definition.getOavs().get(definition.getIdOav());
			if (idOavDefinition == null)
				throw new Exception("Id oav for entity " + definition.getType() + definition.getParameter() + " not found");

			oavs.add(EntityBuilderManager.createEntityOav(idOavDefinition, id));
		}

		String masterSliceDefKey = definitions.entrySet().iterator().next().getKey();
		EntitySliceDefinition masterSliceDef = definitions.get(masterSliceDefKey);

		Iterator<EntitySlice> masterIterator = masterDao.findMany(executionContext, entityContext, masterSliceDef, List.copyOf(masterSliceDef.getOavs().keySet()), oavs);

		// Marks where this call's providers begin in the shared list, so earlier calls' providers
		// are not handed to the new iterator.
		int firstProvider = providers.size();
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			if (entry.getKey() == null || entry.getKey().equals(masterSliceDefKey))
				continue;
			EntitySliceDefinition sliceDefinition = entry.getValue();
			AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
			Iterator<EntitySlice> it = dao.findMany(executionContext, entityContext, sliceDefinition, List.copyOf(sliceDefinition.getOavs().keySet()), oavs);
			// Each provider is keyed by its slice's key oav, which EntityIterator reads from the
			// master slice to find the matching slice.
			providers.add(getDataSourceProviderInstance(sliceDefinition, it, sliceDefinition.getKeyOav()));
			dao.close();
		}

		// The iterator asks only the providers of this call; all of them stay listed for close().
		return new EntityIterator(definition, masterIterator, List.copyOf(providers.subList(firstProvider, providers.size())), entityContext, false);
	}

	public Iterator<Entity> find(EntityContext entityContext) throws Exception {
		// With null filters, whatever filters the context already holds are used, so the context
		// must not be null.
		return find(entityContext, null);
	}

	public Iterator<Entity> find(EntityContext entityContext, List<RawFilterModel> filters) throws Exception {

		String masterSliceDefKey = definitions.entrySet().iterator().next().getKey();
		EntitySliceDefinition masterSliceDef = definitions.get(masterSliceDefKey);

		// The raw filters stay on the context for EntityIterator, and the parsed FilterModels
		// drive the per-slice split below.
		if (entityContext != null && filters != null) {
			entityContext.setRawFilters(filters);
			entityContext.setFilters(FilterModel.fromRawFilters(definition, filters));
		}

		/*
		 * collect the filters that apply to each slice; filters on non-master slices are evaluated by the iterator
		 */
		Map<String, EntityContext> sliceEntityContexts = new HashMap<String, EntityContext>();
		boolean hasFiltersOnSlices = false;
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			if (entry.getKey() == null)
				continue;
			EntitySliceDefinition sliceDefinition = entry.getValue();
			EntityContext sliceEntityContext = new EntityContext();
			List<FilterModel> sliceFilterModel = new ArrayList<FilterModel>();
			// A null entity context fails here, whatever filters were passed.
			for (FilterModel f : entityContext.getFilters()) {
				if (sliceDefinition.getOavs().containsKey(f.getOav())) {
					sliceFilterModel.add(f);
					// Example: one filter on master oav "a" OR one on non-master oav "b" sets the
					// flag. The master query then runs unfiltered, and the iterator evaluates both
					// raw filters on each joined entity.
					if (!entry.getKey().equals(masterSliceDefKey)) {
						hasFiltersOnSlices = true;
					}
				}
			}
			sliceEntityContext.setFilters(sliceFilterModel);
			sliceEntityContexts.put(entry.getKey(), sliceEntityContext);
		}

		// Only filters on master oavs are given to the master query, and none when the iterator
		// re-checks every raw filter, so an OR with a non-master oav can still match.
		Iterator<EntitySlice> masterIterator = masterDao.find(executionContext, hasFiltersOnSlices ? new EntityContext() : sliceEntityContexts.get(masterSliceDefKey), masterSliceDef, List.copyOf(masterSliceDef.getOavs().keySet()));

		int firstProvider = providers.size();
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			if (entry.getKey() != null && !entry.getKey().equals(masterSliceDefKey)) {
				EntitySliceDefinition sliceDefinition = entry.getValue();
				AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
				/*
				 * non-master slices are read without filters
				 */
				Iterator<EntitySlice> it = dao.find(executionContext, new EntityContext(), sliceDefinition, List.copyOf(sliceDefinition.getOavs().keySet()));
				providers.add(getDataSourceProviderInstance(sliceDefinition, it, sliceDefinition.getKeyOav()));
				dao.close();
			}
		}

		// With no filters on non-master slices, the master query's own filtering is final and no
		// in-memory check runs. The iterator asks only the providers of this call.
		return new EntityIterator(definition, masterIterator, List.copyOf(providers.subList(firstProvider, providers.size())), entityContext, hasFiltersOnSlices);
	}

	/**
	 * Writes a new slice to every slice definition, including any with a null key, and returns the
	 * entity built from what each DAO returns.
	 */
	public Entity create(EntityContext entityContext, String id, Map<String, String> rawOavs) throws Exception {

		OavDefinition idOavDefinition = definition.getOavs().get(definition.getIdOav());
		if (idOavDefinition == null)
			throw new Exception("Id oav for entity " + definition.getType() + definition.getParameter() + " not found");

		List<EntitySlice> sliceList = new ArrayList<EntitySlice>();
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<String, EntityOav>();
			// The id oav goes in first, so putIfAbsent keeps the given id even when the slice
			// defines the id oav too. Example: rawOavs {name:"x"} and slice oavs [id, name, age]
			// give id=id, name="x", age="".
			EntityOav idOav = EntityBuilderManager.createEntityOav(idOavDefinition, id);
			oavs.put(definition.getIdOav(), idOav);
			for (String oavName : entry.getValue().getOavs().keySet()) {
				oavs.putIfAbsent(oavName, EntityBuilderManager.createEntityOav(entry.getValue().getOavs().get(oavName),
						rawOavs.get(oavName) == null ? "" : rawOavs.get(oavName)));
			}
			EntitySlice slice = new EntitySlice();
			slice.setCode(id);
			slice.setOavs(oavs);

			EntitySliceDefinition sliceDefinition = entry.getValue();
			AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
			sliceList.add(dao.create(executionContext, entityContext, sliceDefinition, slice));
			dao.close();
		}

		return EntityBuilderManager.createEntity(definition, sliceList);
	}

	/**
	 * Upserts each writable slice: it is created when its data source has no row for the id, and
	 * updated otherwise.
	 */
	public void update(EntityContext entityContext, String id, Map<String, String> rawOavs) throws Exception {
		
		OavDefinition idOavDefinition = definition.getOavs().get(definition.getIdOav());
		if (idOavDefinition == null)
			throw new Exception("Id oav for entity " + definition.getType() + definition.getParameter() + " not found");
		
		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			EntitySliceDefinition sliceDefinition = entry.getValue();
			// Read-only sources are left untouched here, but delete still calls them.
			if (sliceDefinition.getDataSourceDefinition().isReadOnly()) {
				continue;
			}
			LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<String, EntityOav>();
			for (String oavName : entry.getValue().getOavs().keySet()) {
				// An oav missing from rawOavs is written as the empty string, so an update
				// overwrites every omitted oav of a slice.
				oavs.put(oavName, EntityBuilderManager.createEntityOav(entry.getValue().getOavs().get(oavName),
						rawOavs.get(oavName) == null ? "" : rawOavs.get(oavName)));
			}
			// The key oav carries the id, which the DAOs update by.
			oavs.replace(definition.getIdOav(), EntityBuilderManager.createEntityOav(idOavDefinition, id));
			EntitySlice slice = new EntitySlice();
			slice.setCode(id);
			slice.setOavs(oavs);

			AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
			
			List<String> oavList = List.copyOf(sliceDefinition.getOavs().keySet());
			EntityOav idOav = EntityBuilderManager.createEntityOav(idOavDefinition, id);
			// The existence check reads only this slice's source, so slices can be created and
			// updated within the same call.
			if (dao.findById(executionContext, entityContext, sliceDefinition, oavList, idOav) == null) {
				dao.create(executionContext, entityContext, sliceDefinition, slice);
			} else {
				dao.update(executionContext, entityContext, sliceDefinition, slice);
			}
			dao.close();
		}
	}

	public void delete(EntityContext entityContext, String id) throws Exception {

		OavDefinition idOavDefinition = definition.getOavs().get(definition.getIdOav());
		if (idOavDefinition == null)
			throw new Exception("Id oav for entity " + definition.getType() + definition.getParameter() + " not found");
		
		// One id oav is built and shared by the delete on every slice.
		EntityOav idOav = EntityBuilderManager.createEntityOav(idOavDefinition, id);

		for (Map.Entry<String, EntitySliceDefinition> entry : definitions.entrySet()) {
			EntitySliceDefinition sliceDefinition = entry.getValue();
			AbstractEntityDAO dao = new EntityFactory().create(sliceDefinition.getDataSourceDefinition());
			dao.delete(executionContext, entityContext, sliceDefinition, idOav);
			dao.close();
		}
	}

	@Override
	public void close() throws Exception {
		if (masterDao != null) {
			masterDao.close();
		}
		// This closes providers from all earlier find and findMany calls, so iterators returned by
		// them must not be used afterwards.
		for (DataSourceProvider p : providers) {
			p.close();
		}
	}

	public EntityDefinition getEntityDefinition() {
		return definition;
	}

	/**
	 * Only the two known provider classes can be built. Any other configured type fails the read
	 * that needs a provider.
	 */
	private DataSourceProvider getDataSourceProviderInstance(EntitySliceDefinition definition, Iterator<EntitySlice> iterator, String oavKey) throws Exception {
		if (dataSourceProviderType.equals(RedisDataSourceProvider.class)) {
			return new RedisDataSourceProvider(executionContext, definition, iterator, oavKey);
		} else if (dataSourceProviderType.equals(InMemoryDataSourceProvider.class)) {
			return new InMemoryDataSourceProvider(executionContext, definition, iterator, oavKey);
		} else {
			throw new Exception("DataSourceProvider type not recognized");
		}
	}

	/**
	 * Affects only providers built by later find or findMany calls. Existing providers keep their
	 * type.
	 */
	public void setDataSourceProviderType(Class<? extends DataSourceProvider> dataSourceProviderType) {
		this.dataSourceProviderType = dataSourceProviderType;
	}

}
