/*
 * The kinds of data source a DataSource subclass reports through getType.
 */
package com.telbetix.kokos.sdk.model.datasource;

public enum DataSourceType {
    RELATIONAL_DATABASE,
    DOCUMENT_DATABASE,
    WEB_SERVICE,
    PROGRAM,
    SERVICE
}
