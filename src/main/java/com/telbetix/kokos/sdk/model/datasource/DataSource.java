package com.telbetix.kokos.sdk.model.datasource;

/**
 * A data source of an environment, keyed by its id in data_source_definition.yaml. The as methods
 * cast to the kind that getType names.
 */
public abstract class DataSource {

    private String id;

    public abstract DataSourceType getType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RelationalDatabaseDataSource asRelationalDatabase() {
        return (RelationalDatabaseDataSource) this;
    }

    public DocumentDatabaseDataSource asDocumentDatabase() {
        return (DocumentDatabaseDataSource) this;
    }

    public WebServiceDataSource asWebServiceDataSource() {
        return (WebServiceDataSource) this;
    }
}
