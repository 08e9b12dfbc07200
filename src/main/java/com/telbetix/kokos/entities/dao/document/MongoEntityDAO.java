/*
 * Reads, inserts, updates and deletes entity slices in a MongoDB collection whose URI, database,
 * collection name and optional base query come from the slice definition, translating each OAV
 * name to a document field through its mapping. findById and findMany put a key filter on the
 * entity context and delegate to find. find merges the base query with the converted context
 * filters and returns a lazy iterator over an open cursor. That client and cursor stay in fields
 * until close() or the next find, so the iterator must be drained before either. create, update
 * and delete each open and close their own client.
 */
package com.telbetix.kokos.entities.dao.document;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * THis class is a data access object to persist entity information on mongoDB datastore
 * Note : aggregations are not supported. 
 * 
 *
 */
public class MongoEntityDAO extends AbstractEntityDAO {

	/**
	 * Held across calls so the cursor behind the last returned iterator keeps working; released by
	 * close() or by the next find.
	 */
	private MongoClient mongoClient = null;
	/**
	 * Cursor read by the iterator that the last find returned.
	 */
	private MongoCursor<Document> mongoCursor = null;

	@Override
	public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, List<String> oavList, EntityOav oavId) throws Exception {
		// Equality on the key OAV; setting it replaces any filters already on the caller's entity
		// context.
		FilterModel filter = new FilterModel();
		filter.setOav(def.getKeyOav());
		filter.setOperator(FilterModel.Operator.equals);
		filter.setValue(oavId.getValue());
		entityContext.setFilters(Arrays.asList(filter));

		Iterator<EntitySlice> it = find(executionContext, entityContext, def, oavList);
		// Only the first match is used and null means none; the client and cursor opened by find
		// stay open, so close() is still needed.
		if (it.hasNext()) {
			return it.next();
		}
		return null;
	}

	@Override
	public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext,
	        EntitySliceDefinition def, List<String> oavList, List<EntityOav> ids) throws Exception {

		// Raw key values for one in-list filter; an empty id list gives an empty $in, which
		// matches no document.
		List<Object> filterValue = new ArrayList<>();
		for (EntityOav oav : ids) {
			filterValue.add(oav.getValue());
		}

		FilterModel filter = new FilterModel();
		filter.setOav(def.getKeyOav());
		filter.setOperator(FilterModel.Operator.inlist);
		filter.setValue(filterValue);
		entityContext.setFilters(Arrays.asList(filter));

		return find(executionContext, entityContext, def, oavList);
	}

	@Override
	public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext,
	        EntitySliceDefinition def, List<String> oavList) throws Exception {

		// Projection from the requested OAV names, each mapped to its document field; every name
		// must exist in the definition's OAVs, and the result holds only fields for these names.
		List<String> returnedFieldKey = new ArrayList<>();
		oavList.forEach(oavName -> returnedFieldKey
		        .add(def.getOavs().get(oavName).getMapping().asDocumentField().getKey()));
		Bson projection = Projections.fields(Projections.include(returnedFieldKey));

		// A missing base query parses as "{}", an empty document that adds no condition.
		Document mongoQuery = Document.parse(
		        def.getDataSourceDefinition().asCollectionDataSource().getQuery() == null ? "{}"
		                : def.getDataSourceDefinition().asCollectionDataSource().getQuery());

		// Starts as an empty filter matching every document; becomes the base query if it has
		// conditions, then the and/or of everything if context filters exist.
		Bson allFilters = new BasicDBObject();
		List<Bson> filterIterable = new ArrayList<>();
		List<FilterModel> entityFilters = entityContext.getFilters();

		if (!mongoQuery.isEmpty()) {
			filterIterable.add(mongoQuery);
			allFilters = mongoQuery;
		}
		if (entityFilters != null && !entityFilters.isEmpty()) {
			for (Bson filter : new MongoFilterConverter().convert(def, entityFilters)) {
				filterIterable.add(filter);
			}
			// Only the first filter's logical operator is read, and it also joins the base query:
			// with OR, base {status:"A"} and filters f1, f2 give or(base, f1, f2).
			if (entityFilters.get(0).getLogicalOperator().equals(FilterModel.LogicalOperator.OR)) {
				allFilters = Filters.or(filterIterable);
			} else {
				allFilters = Filters.and(filterIterable);
			}
		}

		try {
			// The client and cursor are kept in fields and left open because the returned iterator
			// reads lazily from the cursor. close() releases them, and on failure they are closed
			// here before wrapping the error. Those of an earlier call are released first.
			close();
			// A fresh client per call, built from the data source URI.
			mongoClient = MongoClients
			        .create(def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getUri());
			MongoDatabase mongoDatabase = mongoClient.getDatabase(
			        def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getDatabase());
			MongoCollection<Document> mongoCollection = mongoDatabase
			        .getCollection(def.getDataSourceDefinition().asCollectionDataSource().getCollectionName());

			mongoCursor = mongoCollection.find(allFilters).projection(projection).cursor();

			// Documents are turned into slices one at a time as the caller iterates.
			return new MongoEntitySliceIterator(def, oavList, mongoCursor);
		} catch (Exception e) {
			// Close mongo client
			if (mongoClient != null) {
				mongoClient.close();
			}
			if (mongoCursor != null) {
				mongoCursor.close();
			}
			// The original failure is kept as the cause.
			throw new Exception("Unable to retrieve Telbetix Entity list", e);
		}

	}
	
	@Override
	public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice)
	        throws Exception {

		Document mongoQuery = new Document();

		// If no key is provided, generate a new one
		OavDefinition idOavDef = def.getOavs().get(def.getKeyOav());
		// A key is generated only for OBJECT_ID keys whose value is null or blank; other key types
		// are inserted as given.
		if (idOavDef.getDataType().equals(DataTypeDefinition.OBJECT_ID)
		        && (slice.getOavs().get(def.getKeyOav()).getValue() == null
		        || slice.getOavs().get(def.getKeyOav()).getValue().toString().isBlank())) {
			// Written back into the slice, so the returned slice carries the generated id.
			slice.getOavs().get(def.getKeyOav()).setValue(new ObjectId());
		}
		// Every OAV present in the slice becomes a field under its mapped key; a name without a
		// definition fails here.
		for (String oavName : slice.getOavs().keySet()) {
			mongoQuery.append(def.getOavs().get(oavName).getMapping().asDocumentField().getKey(),
			        slice.getOavs().get(oavName).getValue());
		}

		try (MongoClient mongoClient = MongoClients
		        .create(def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getUri())) {
			MongoDatabase mongoDatabase = mongoClient.getDatabase(
			        def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getDatabase());

			MongoCollection<Document> mongoCollection = mongoDatabase
			        .getCollection(def.getDataSourceDefinition().asCollectionDataSource().getCollectionName());

			mongoCollection.insertOne(mongoQuery);

			return slice;
		}
	}

	@Override
	public void update(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntitySlice slice) throws Exception {

		// The document is found by the key field equal to the slice's key value.
		EntityOav idOav = slice.getOavs().get(def.getKeyOav());
		Document mongoQuery = new Document();
		Document filter = new Document(def.getOavs().get(def.getKeyOav()).getMapping().asDocumentField().getKey(),
		        idOav.getValue());
		Document setQuery = new Document();

		// Every OAV in the slice, the key included, goes into $set; fields the slice lacks keep
		// their stored values.
		for (String oavName : slice.getOavs().keySet()) {

			OavDefinition oavDef = def.getOavs().get(oavName);

			setQuery.append(oavDef.getMapping().asDocumentField().getKey(), slice.getOavs().get(oavName).getValue());
		}
		mongoQuery.append("$set", setQuery);

		try (MongoClient mongoClient = MongoClients
		        .create(def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getUri())) {
			MongoDatabase mongoDatabase = mongoClient.getDatabase(
			        def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getDatabase());

			MongoCollection<Document> mongoCollection = mongoDatabase
			        .getCollection(def.getDataSourceDefinition().asCollectionDataSource().getCollectionName());

			// Changes at most one matching document and inserts nothing when none matches.
			mongoCollection.updateOne(filter, mongoQuery);
		}
	}

	@Override
	public void delete(ExecutionContext executionContext, EntityContext entityContext, EntitySliceDefinition def, EntityOav idOav) throws Exception {
		Document mongoQuery = new Document();
		mongoQuery.append(def.getOavs().get(def.getKeyOav()).getMapping().asDocumentField().getKey(),
		        idOav.getValue());

		try (MongoClient mongoClient = MongoClients
		        .create(def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getUri())) {
			MongoDatabase mongoDatabase = mongoClient.getDatabase(
			        def.getDataSourceDefinition().asCollectionDataSource().getDataSource().getDatabase());

			MongoCollection<Document> mongoCollection = mongoDatabase
			        .getCollection(def.getDataSourceDefinition().asCollectionDataSource().getCollectionName());
			// Removes at most one document with this key value; no match leaves the collection
			// unchanged.
			mongoCollection.deleteOne(mongoQuery);
		}
	}

	/**
	 * Close necessary resources
	 */
	@Override
	public void close() throws Exception {
		if (mongoClient != null) {
			mongoClient.close();
		}
		if (mongoCursor != null) {
			mongoCursor.close();
		}
	}

}
