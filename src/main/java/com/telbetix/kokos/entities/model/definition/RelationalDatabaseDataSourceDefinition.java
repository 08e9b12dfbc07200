package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;

/**
 * A relational data source of an entity, read from a table or from a query.
 */
public class RelationalDatabaseDataSourceDefinition extends DataSourceDefinition {

	private String query;
	private String table;
	private RelationalDatabaseDataSource dataSource;

	public RelationalDatabaseDataSourceDefinition() {
	}

	@Override
	public RelationalDatabaseDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(RelationalDatabaseDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}
