/*
 * Turns each document read from a MongoDB cursor into an entity slice holding one OAV per
 * requested name. It reads lazily, one document per next(), and leaves closing the cursor to its
 * creator.
 */
package com.telbetix.kokos.entities.dao.document;

import com.mongodb.client.MongoCursor;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;

import java.util.Iterator;
import java.util.List;

import org.bson.Document;

/**
 * Return a Telbetix Entity for each MongoDB document
 *
 */
public class MongoEntitySliceIterator implements Iterator<EntitySlice> {

	private final EntitySliceDefinition def;
	private final List<String> oavList;
	private final MongoCursor<Document> mongoCursor;

	public MongoEntitySliceIterator(EntitySliceDefinition def, List<String> oavList, MongoCursor<Document> mongoCursor) {
		super();
		this.def = def;
		this.oavList = oavList;
		this.mongoCursor = mongoCursor;
	}

	@Override
	public boolean hasNext() {
		return mongoCursor.hasNext();
	}

	@Override
	public EntitySlice next() {
		// A document lacking a mapped field gives that OAV a null value; type and parameter are
		// copied from the definition, not the document.
		Document doc = mongoCursor.next();
		EntitySlice slice = new EntitySlice();
		for (String oavName : oavList) {
			EntityOav oav = new EntityOav();
			oav.setType(def.getOavs().get(oavName).getEntityType());
			oav.setParameter(def.getOavs().get(oavName).getEntityParameter());
			String keyField = def.getOavs().get(oavName).getMapping().asDocumentField().getKey();
			oav.setValue(doc.get(keyField));
			slice.getOavs().put(oavName, oav);
		}
		return slice;
	}

}
