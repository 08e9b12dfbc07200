/*
 * Creates the DAO matching a data source definition's type. Program DAOs are found by name through
 * reflection, and web services choose between two DAOs by annotation name. Any other type throws.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.dao.document.MongoEntityDAO;
import com.telbetix.kokos.entities.dao.service.ServiceEntityDAO;
import com.telbetix.kokos.entities.dao.sql.SQLEntityDAO;
import com.telbetix.kokos.entities.dao.ws.DiscoGSEntityDAO;
import com.telbetix.kokos.entities.dao.ws.IlariEntityDAO;
import com.telbetix.kokos.entities.model.definition.DataSourceDefinition;

/**
 * @class EntityFactory
 *        Factory for instantiating entites DAO
 */
public class EntityFactory implements EntityAbstractFactory<AbstractEntityDAO> {

	/**
	 * A program data source's name is appended to this package to form the class name to load.
	 */
	private static final String PROGRAM_DAO_PACKAGE = "com.telbetix.kokos.entities.dao.program";

	/**
	 * Factory for DAO instances
	 * 
	 * @param definition
	 * @return
	 * @throws Exception
	 */
	@Override
	public AbstractEntityDAO create(DataSourceDefinition definition) throws Exception {
		if (definition == null) {
			throw new Exception("EntityDefinition not found");
		}

		switch (definition.getDataSource().getType()) {
		case PROGRAM:
			// The named class needs an accessible no-argument constructor and must extend
			// `AbstractEntityDAO`, or the cast fails.
			Class<?> programDAO = Class.forName(PROGRAM_DAO_PACKAGE + "." + definition.asProgramDataSource().getName());
			return (AbstractEntityDAO) programDAO.getDeclaredConstructor().newInstance();
		case SERVICE:
			return new ServiceEntityDAO();
		case DOCUMENT_DATABASE:
			return new MongoEntityDAO();
		case RELATIONAL_DATABASE:
			return new SQLEntityDAO();
		case WEB_SERVICE:
			// A name equal to "DiscoGS", ignoring case, picks that DAO; any other name falls to
			// `IlariEntityDAO`.
			if (definition.asWebServiceDataSource().getWebServiceAnnotation().name().equalsIgnoreCase("DiscoGS")) {
				return new DiscoGSEntityDAO();
			} else {
				return new IlariEntityDAO();
			}
		default:
			throw new UnsupportedOperationException("Not implemented yet");
		}
	}
}
