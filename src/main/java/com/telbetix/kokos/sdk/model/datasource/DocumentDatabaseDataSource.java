/*
 * Holds the settings of a document database source. It reports DOCUMENT_DATABASE, which is the
 * case in which asDocumentDatabase casts to this class without error.
 */
package com.telbetix.kokos.sdk.model.datasource;

/**
 * A MongoDB database: a connection string and the database name.
 */
public class DocumentDatabaseDataSource extends DataSource {

    /**
     * The connection string used to reach the server; database names the database within it.
     */
    private String uri;
    private String database;

    public DocumentDatabaseDataSource() {
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.DOCUMENT_DATABASE;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }
}
