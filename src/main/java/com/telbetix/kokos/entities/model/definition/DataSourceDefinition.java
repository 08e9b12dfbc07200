/*
 * Abstract base for a data source configuration that exposes the runtime DataSource and a
 * read-only flag, with as* helpers that downcast to a concrete subtype.
 */
package com.telbetix.kokos.entities.model.definition;

import com.telbetix.kokos.sdk.model.datasource.DataSource;

public abstract class DataSourceDefinition {

	private boolean isReadOnly=false;
	
	
	public abstract DataSource getDataSource();

	/**
	 * Each as* method is an unchecked cast and throws ClassCastException when called on a
	 * different subtype.
	 */
	public ProgramDataSourceDefinition asProgramDataSource() {
		return (ProgramDataSourceDefinition) this;
	}

	public DocumentDatabaseDataSourceDefinition asCollectionDataSource() {
		return (DocumentDatabaseDataSourceDefinition)this;
	}

	public RelationalDatabaseDataSourceDefinition asTableDataSource() {
		return (RelationalDatabaseDataSourceDefinition)this;		
	}
	
	public WebServiceDataSourceDefinition asWebServiceDataSource() {
		return (WebServiceDataSourceDefinition)this;
	}
	
	public ServiceDataSourceDefinition asServiceDataSource() {
		return (ServiceDataSourceDefinition)this;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	
	

}
