/*
 * Holds the URL of a web service source and reports WEB_SERVICE, which asWebServiceDataSource
 * relies on.
 */
package com.telbetix.kokos.sdk.model.datasource;

public class WebServiceDataSource extends DataSource {

    private String url;

    public WebServiceDataSource() {
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.WEB_SERVICE;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
