package com.telbetix.kokos.sdk.model.datasource;

/**
 * The data source of an entity read through a service, named by the entity definition; it has no
 * settings of its own.
 */
public class ServiceDataSource extends DataSource {

    public ServiceDataSource() {
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.SERVICE;
    }
}
