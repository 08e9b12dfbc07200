package com.telbetix.kokos.sdk.model.datasource;

/**
 * The data source of an entity read through a program, named by the entity definition; it has no
 * settings of its own.
 */
public class ProgramDataSource extends DataSource {

    public ProgramDataSource() {
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.PROGRAM;
    }
}
