/*
 * Turns attribute values of mapping annotations into new definition objects. Table and collection
 * annotations become data-source definitions tied to the data source passed in. Column and
 * document-field annotations become field definitions that refer to a data source only by its id.
 * Each overload only copies values and keeps no state, so calls can come in any order.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.annotations.Collection;
import com.telbetix.kokos.entities.annotations.Column;
import com.telbetix.kokos.entities.annotations.DocumentField;
import com.telbetix.kokos.entities.annotations.Table;
import com.telbetix.kokos.entities.model.definition.ColumnFieldDefinition;
import com.telbetix.kokos.entities.model.definition.DocumentDatabaseDataSourceDefinition;
import com.telbetix.kokos.entities.model.definition.DocumentFieldDefinition;
import com.telbetix.kokos.entities.model.definition.RelationalDatabaseDataSourceDefinition;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;

/**
 * Converts annotations elements to Kokos model objects.
 *
 */
public class EntityAnnotationManager {

  public static RelationalDatabaseDataSourceDefinition convert(
      Table annotation, RelationalDatabaseDataSource ds) {
    RelationalDatabaseDataSourceDefinition dataSource =
        new RelationalDatabaseDataSourceDefinition();
    // readOnly is text, and Boolean.parseBoolean gives true only for "true" in any letter case, so
    // "yes", "1" or a blank value all leave read-only false.
    dataSource.setReadOnly(Boolean.parseBoolean(annotation.readOnly()));
    dataSource.setQuery(annotation.query());
    // The annotation's name becomes the table name, and its query is stored unchanged next to it.
    dataSource.setTable(annotation.name());
    dataSource.setDataSource(ds);
    return dataSource;
  }

  public static DocumentDatabaseDataSourceDefinition convert(
      Collection annotation, DocumentDatabaseDataSource ds) {
    DocumentDatabaseDataSourceDefinition dataSource = new DocumentDatabaseDataSourceDefinition();
    // Same rule as the table case: only "true", ignoring case, marks the collection read-only.
    dataSource.setReadOnly(Boolean.parseBoolean(annotation.readOnly()));
    dataSource.setQuery(annotation.query());
    dataSource.setCollectionName(annotation.name());
    dataSource.setDataSource(ds);
    return dataSource;
  }

  public static ColumnFieldDefinition convert(Column annotation) {
    ColumnFieldDefinition mapping = new ColumnFieldDefinition();
    // Only the id of the data source is stored, unlike the data-source overloads, which receive
    // the data-source object itself.
    mapping.setDataSourceId(annotation.dataSourceId());
    mapping.setTableName(annotation.table());
    mapping.setColumnName(annotation.columnName());
    return mapping;
  }

  public static DocumentFieldDefinition convert(DocumentField annotation) {
    DocumentFieldDefinition mapping = new DocumentFieldDefinition();
    mapping.setDataSourceId(annotation.dataSourceId());
    mapping.setKey(annotation.key());
    return mapping;
  }
}
