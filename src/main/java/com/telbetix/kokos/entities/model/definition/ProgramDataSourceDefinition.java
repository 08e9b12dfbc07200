package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.sdk.model.datasource.ProgramDataSource;

/**
 * A program data source: name is the class of com.telbetix.kokos.entities.dao.program that reads
 * the entity.
 */
public class ProgramDataSourceDefinition extends DataSourceDefinition {

	private String name;
	private final ProgramDataSource dataSource = new ProgramDataSource();

	public ProgramDataSourceDefinition() {
	}

	@Override
	public ProgramDataSource getDataSource() {
		return dataSource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
