/*
 * Web-service data source settings. The WebService annotation gives the primary endpoint, method
 * and parameters, and the SecondaryService annotation gives the per-record detail endpoint that
 * the DiscoGS DAO calls.
 */
package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.entities.annotations.SecondaryService;
import com.telbetix.kokos.entities.annotations.WebService;
import com.telbetix.kokos.sdk.model.datasource.WebServiceDataSource;

public class WebServiceDataSourceDefinition extends DataSourceDefinition {

	private WebService webServiceAnnotation;
	private SecondaryService secondaryService;

	private WebServiceDataSource dataSource;

	/**
	 * The runtime data source is created here and has no setter, so getDataSource never returns
	 * null.
	 */
	public WebServiceDataSourceDefinition() {
		this.dataSource = new WebServiceDataSource();
	}

	@Override
	public WebServiceDataSource getDataSource() {
		return dataSource;
	}

	public WebService getWebServiceAnnotation() {
		return webServiceAnnotation;
	}

	public void setWebServiceAnnotation(WebService webServiceAnnotation) {
		this.webServiceAnnotation = webServiceAnnotation;
	}

	public SecondaryService getSecondaryService() {
		return secondaryService;
	}

	public void setSecondaryService(SecondaryService secondaryService) {
		this.secondaryService = secondaryService;
	}
}
