package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.sdk.model.datasource.ServiceDataSource;

/**
 * A service data source: name is the service that answers the entity FUNs.
 */
public class ServiceDataSourceDefinition extends DataSourceDefinition {

	private String name;
	private final ServiceDataSource dataSource = new ServiceDataSource();

	public ServiceDataSourceDefinition() {
	}

	@Override
	public ServiceDataSource getDataSource() {
		return dataSource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
