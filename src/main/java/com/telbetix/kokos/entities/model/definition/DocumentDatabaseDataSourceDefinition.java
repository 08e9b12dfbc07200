package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;

/**
 * A document data source of an entity: a collection and the filter every read adds.
 */
public class DocumentDatabaseDataSourceDefinition extends DataSourceDefinition {

	private String query;
	private String collectionName;
	private DocumentDatabaseDataSource dataSource;

	public DocumentDatabaseDataSourceDefinition() {
	}

	@Override
	public DocumentDatabaseDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DocumentDatabaseDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * A blank query is kept as null, which reads as no filter ("{}").
	 */
	public void setQuery(String query) {
		this.query = query == null || query.isBlank() ? null : query;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
}
