/*
 * Holds the settings of a relational database source as plain strings, each filled through its own
 * setter. It reports RELATIONAL_DATABASE, which is the case in which asRelationalDatabase casts to
 * this class.
 */
package com.telbetix.kokos.sdk.model.datasource;

/**
 * A JDBC database. The uri has no "jdbc:" prefix, e.g. "mysql://localhost:3306/db".
 */
public class RelationalDatabaseDataSource extends DataSource {

    private String uri;
    private String driver;
    private String username;
    private String password;
    private String scheme;

    public RelationalDatabaseDataSource() {
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.RELATIONAL_DATABASE;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
