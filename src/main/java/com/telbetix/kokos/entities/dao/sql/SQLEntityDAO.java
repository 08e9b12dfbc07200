/*
 * Reads and writes entity slices in a relational database over JDBC by building SQL text from an
 * EntitySliceDefinition and running it on a new DriverManager connection. findById and findMany
 * turn ids into an equals or inlist filter, store it on the EntityContext and delegate to find.
 * find adds a WHERE clause built by SQLFilterConverter and wraps the ResultSet in an
 * SQLEntitySliceIterator. create, update and delete build INSERT, UPDATE and DELETE text, inlining
 * values as checked numeric literals or single-quoted strings with doubled quotes. Each of find,
 * create, update and delete first closes the previous call's resources, so an iterator from find
 * can be read only until the next call or close().
 */
package com.telbetix.kokos.entities.dao.sql;

import com.telbetix.kokos.entities.dao.AbstractEntityDAO;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLEntityDAO extends AbstractEntityDAO {

  private static final Logger LOGGER = LoggerFactory.getLogger(SQLEntityDAO.class);

  /**
   * Chooses how statements reach the data: byName uses the configured table directly, byQuery
   * wraps the configured query as a subselect aliased MAIN; getSqlQueryBuilding picks one per
   * definition.
   */
  private enum SqlQueryBuilding {
    byName,
    byQuery
  }

  private static final String FIND_BY_TABLE_NAME_PATTERN = "SELECT %s FROM %s";
  /**
   * The configured query becomes a derived table, so the selected columns and any WHERE apply to
   * its output; e.g. query SELECT * FROM t with columns "a","b" gives SELECT "a","b" FROM (SELECT
   * * FROM t) AS MAIN.
   */
  private static final String FIND_BY_QUERY_PATTERN = "SELECT %s FROM (%s) AS MAIN";

  private static final String DELETE_BY_TABLE_NAME_PATTERN =
      "DELETE FROM %s WHERE \"%s\"=%s";
  /**
   * Slots in order: key column's table, key column, key column, configured query, key column, key
   * literal; the subselect picks the key value out of the query's output.
   */
  private static final String DELETE_BY_QUERY_PATTERN =
      "DELETE FROM %s WHERE \"%s\" = (SELECT \"%s\" FROM (%s) AS MAIN WHERE \"%s\"=%s)";

  private static final String UPDATE_BY_TABLE_NAME_PATTERN =
      "UPDATE %s SET %s WHERE \"%s\"=%s";
  /**
   * Same shape as the byQuery delete pattern, with the SET list in the second slot.
   */
  private static final String UPDATE_BY_QUERY_PATTERN =
      "UPDATE %s SET %s WHERE \"%s\" = (SELECT \"%s\" FROM (%s) AS MAIN WHERE \"%s\"=%s)";

  private static final String INSERT_PATTERN =
      "INSERT INTO %s (%s) VALUES (%s)";

  private static final String JDBC_PROTOCOL = "jdbc:";

  /**
   * One instance holds at most one open connection, statement and result set. Each call first
   * closes those of the call before and then reassigns these fields, so close() releases those of
   * the latest call.
   */
  private Connection conn = null;
  private PreparedStatement ps = null;
  private ResultSet rs = null;

  @Override
  public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, List<String> oavList, EntityOav id) throws Exception {
    // Replaces any filters already on entityContext with one equality on the key OAV, so the
    // caller's context is changed by this call and must not be null.
    FilterModel filter = new FilterModel();
    filter.setOav(def.getKeyOav());
    filter.setOperator(FilterModel.Operator.equals);
    filter.setValue(id.getValue());
    entityContext.setFilters(Arrays.asList(filter));

    Iterator<EntitySlice> it =
        this.find(executionContext, entityContext, def, oavList);
    // Only the first row is returned, or null when nothing matched; the result set behind the
    // iterator stays open until the next call or close().
    if (it.hasNext()) {
      return it.next();
    }
    return null;
  }

  @Override
  public Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, List<String> oavList, List<EntityOav> ids) throws Exception {

    // Only the raw values of the ids are kept; an empty ids list produces the text IN () in the
    // query.
    List<Object> filterValue = new ArrayList<Object>();
    for (EntityOav oav : ids) {
      filterValue.add(oav.getValue());
    }

    FilterModel filter = new FilterModel();
    filter.setOav(def.getKeyOav());
    filter.setOperator(FilterModel.Operator.inlist);
    filter.setValue(filterValue);
    // As in findById, this overwrites any filters already on entityContext.
    entityContext.setFilters(Arrays.asList(filter));

    return this.find(executionContext, entityContext, def, oavList);
  }

  @Override
  public Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, List<String> oavList) throws Exception {
    String sql = null;

    // Componi la query
    if (getSqlQueryBuilding(def).equals(SqlQueryBuilding.byName)) {
      sql = String.format(FIND_BY_TABLE_NAME_PATTERN, getQuerySelectedField(def, oavList),
          def.getDataSourceDefinition().asTableDataSource().getTable());
    } else {
      sql = String.format(FIND_BY_QUERY_PATTERN, getQuerySelectedField(def, oavList),
          def.getDataSourceDefinition().asTableDataSource().getQuery());
    }

    // Applica i filtri alla query
    if (entityContext != null) {
      // A null context or an empty filter list leaves the query without WHERE, so every row of the
      // source is returned.
      if (entityContext.getFilters() != null && !entityContext.getFilters().isEmpty()) {
        String queryFilter = new SQLFilterConverter().convert(def, entityContext.getFilters());
        // In byQuery mode the WHERE follows the AS MAIN alias, so it filters the derived table's
        // columns.
        sql = sql + " WHERE " + queryFilter;
      }
    }

    LOGGER.info("SQLEntityDAO query : " + sql);

    // Loads the configured driver class by name before connecting; a missing class throws here,
    // before close() runs, so the previous call's resources stay open.
    Class.forName(def.getDataSourceDefinition().asTableDataSource().getDataSource().getDriver());

    // Esegui la query
    try {
      // Releases the previous call's result set, statement and connection, which also ends any
      // iterator an earlier find returned.
      close();
      conn = DriverManager.getConnection(JDBC_PROTOCOL + def.getDataSourceDefinition()
          .asTableDataSource().getDataSource().getUri(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getUsername(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getPassword());

      ps = conn.prepareStatement(sql);
      rs = ps.executeQuery();
      // On success the connection, statement and result set stay open for the iterator to read
      // from.
      return new SQLEntitySliceIterator(def, oavList, rs);

    } catch (Exception e) {
      // On failure the resources are closed and the cause is rethrown wrapped in a plain
      // Exception; the fields keep referring to the closed objects.
      if (rs != null) {
        rs.close();
      }

      if (ps != null) {
        ps.close();
      }

      if (conn != null) {
        conn.close();
      }

      throw new Exception(e);
    }
  }

  @Override
  public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, EntitySlice slice)
      throws Exception {

    // The INSERT goes to the table of the key OAV's column mapping, in byQuery mode too.
    OavDefinition idOavDef = def.getOavs().get(def.getKeyOav());

    StringBuilder columnsBuilder = new StringBuilder();
    StringBuilder valuesBuilder = new StringBuilder();
    // Columns and values are appended in the same keySet pass, so their positions match; e.g. text
    // name=O'Hara and numeric age=42 give ("name_col", "age_col") VALUES ('O''Hara', 42). Every
    // OAV name in the slice must be defined in def, else oavDef is null.
    for (String oavName : slice.getOavs().keySet()) {
      OavDefinition oavDef = def.getOavs().get(oavName);
      if (columnsBuilder.length() > 0) {
        columnsBuilder.append(", ");
        valuesBuilder.append(", ");
      }
      columnsBuilder.append("\"")
          .append(def.getOavs().get(oavName).getMapping().asColumnField().getColumnName())
          .append("\"");

      // numericLiteral throws NumberFormatException for non-numbers; a null value fails in either
      // branch when toString is called.
      valuesBuilder.append(oavDef.getDataType().isNumeric()
          ? numericLiteral(slice.getOavs().get(oavName).getValue())
          : "'" + slice.getOavs().get(oavName).getValue().toString().replace("'", "''") + "'");
    }

    String sql = String.format(INSERT_PATTERN, idOavDef.getMapping().asColumnField().getTableName(),
        columnsBuilder.toString(), valuesBuilder.toString());

    Class.forName(def.getDataSourceDefinition().asTableDataSource().getDataSource().getDriver());

    try {
      close();
      conn = DriverManager.getConnection(JDBC_PROTOCOL + def.getDataSourceDefinition()
          .asTableDataSource().getDataSource().getUri(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getUsername(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getPassword());

      ps = conn.prepareStatement(sql);
      ps.executeUpdate();
      // Returns the same slice object; nothing generated by the database is read back into it.
      return slice;

    } catch (Exception e) {
      if (rs != null) {
        rs.close();
      }

      if (ps != null) {
        ps.close();
      }

      if (conn != null) {
        conn.close();
      }

      throw new Exception(e);
    }
  }

  @Override
  public void update(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, EntitySlice slice) throws Exception {
    String sql = null;

    // The key OAV must be present in the slice, because its value forms the WHERE condition.
    OavDefinition idOavDef = def.getOavs().get(def.getKeyOav());
    EntityOav idOav = slice.getOavs().get(def.getKeyOav());

    StringBuilder setBuilder = new StringBuilder();
    // Every OAV in the slice, the key included, goes into the SET list, so the key column is set
    // to its own value.
    for (String oavName : slice.getOavs().keySet()) {
      OavDefinition oavDef = def.getOavs().get(oavName);

      if (setBuilder.length() > 0) {
        setBuilder.append(", ");
      }
      setBuilder.append("\"")
          .append(def.getOavs().get(oavName).getMapping().asColumnField().getColumnName())
          .append("\"").append("=")
          .append(oavDef.getDataType().isNumeric()
              ? numericLiteral(slice.getOavs().get(oavName).getValue())
              : "'" + slice.getOavs().get(oavName).getValue().toString().replace("'", "''") + "'");
    }

    // Componi la query
    if (getSqlQueryBuilding(def).equals(SqlQueryBuilding.byName)) {
      // e.g. numeric key id=7 and text name=x give UPDATE t SET "id"=7, "name"='x' WHERE "id"=7.
      sql = String.format(UPDATE_BY_TABLE_NAME_PATTERN,
          idOavDef.getMapping().asColumnField().getTableName(), setBuilder.toString(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getDataType().isNumeric() ? numericLiteral(idOav.getValue())
              : "'" + idOav.getValue().toString().replace("'", "''") + "'");
    } else {
      // In byQuery mode the table comes from the key column's mapping and the subselect over the
      // configured query yields the key value to match.
      sql = String.format(UPDATE_BY_QUERY_PATTERN,
          idOavDef.getMapping().asColumnField().getTableName(), setBuilder.toString(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          def.getDataSourceDefinition().asTableDataSource().getQuery(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getDataType().isNumeric() ? numericLiteral(idOav.getValue())
              : "'" + idOav.getValue().toString().replace("'", "''") + "'");
    }

    Class.forName(def.getDataSourceDefinition().asTableDataSource().getDataSource().getDriver());

    try {
      close();
      conn = DriverManager.getConnection(JDBC_PROTOCOL + def.getDataSourceDefinition()
          .asTableDataSource().getDataSource().getUri(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getUsername(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getPassword());

      ps = conn.prepareStatement(sql);
      // The affected row count is ignored, so a key that matches no row raises no error.
      ps.executeUpdate();

    } catch (Exception e) {
      if (ps != null) {
        ps.close();
      }

      if (conn != null) {
        conn.close();
      }

      throw new Exception(e);
    }
  }

  @Override
  public void delete(ExecutionContext executionContext, EntityContext entityContext,
      EntitySliceDefinition def, EntityOav idOav) throws Exception {
    String sql = null;

    // byName deletes from the data source's table, while byQuery deletes from the table of the key
    // column's mapping.
    OavDefinition idOavDef = def.getOavs().get(def.getKeyOav());

    // Componi la query
    if (getSqlQueryBuilding(def).equals(SqlQueryBuilding.byName)) {
      sql = String.format(DELETE_BY_TABLE_NAME_PATTERN,
          def.getDataSourceDefinition().asTableDataSource().getTable(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getDataType().isNumeric() ? numericLiteral(idOav.getValue())
              : "'" + idOav.getValue().toString().replace("'", "''") + "'");
    } else {
      sql = String.format(DELETE_BY_QUERY_PATTERN,
          idOavDef.getMapping().asColumnField().getTableName(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          def.getDataSourceDefinition().asTableDataSource().getQuery(),
          idOavDef.getMapping().asColumnField().getColumnName(),
          idOavDef.getDataType().isNumeric() ? numericLiteral(idOav.getValue())
              : "'" + idOav.getValue().toString().replace("'", "''") + "'");
    }

    Class.forName(def.getDataSourceDefinition().asTableDataSource().getDataSource().getDriver());

    try {
      close();
      conn = DriverManager.getConnection(JDBC_PROTOCOL + def.getDataSourceDefinition()
          .asTableDataSource().getDataSource().getUri(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getUsername(),
          def.getDataSourceDefinition().asTableDataSource().getDataSource().getPassword());

      ps = conn.prepareStatement(sql);
      // As in update, zero deleted rows is not reported.
      ps.executeUpdate();

    } catch (Exception e) {
      if (ps != null) {
        ps.close();
      }

      if (conn != null) {
        conn.close();
      }

      throw new Exception(e);
    }
  }

  /**
   * Parses with BigDecimal only to reject non-numbers and returns the trimmed text itself; e.g. "
   * 42 " becomes 42 and 1e3 passes through as 1e3. A null value throws NullPointerException.
   */
  private String numericLiteral(Object value) {
    String literal = value.toString().trim();
    // Throws NumberFormatException when the value is not a number
    new BigDecimal(literal);
    return literal;
  }

  /**
   * Exactly one of table and query must be non-blank: both blank or both set throws, otherwise a
   * non-blank table selects byName and a non-blank query selects byQuery.
   */
  private SqlQueryBuilding getSqlQueryBuilding(EntitySliceDefinition def) throws Exception {
    if (def.getDataSourceDefinition().asTableDataSource().getTable().isBlank()
        && def.getDataSourceDefinition().asTableDataSource().getQuery().isBlank()) {
      throw new Exception("One of these attributes: name or query, must contain a value");
    }

    if (!def.getDataSourceDefinition().asTableDataSource().getTable().isBlank()
        && !def.getDataSourceDefinition().asTableDataSource().getQuery().isBlank()) {
      throw new Exception("Only one of these attributes: name o query, can contain a value");
    }

    return !def.getDataSourceDefinition().asTableDataSource().getTable().isBlank()
        ? SqlQueryBuilding.byName
        : SqlQueryBuilding.byQuery;
  }

  /**
   * Keeps the order of oavList and skips names not defined in def; e.g. [a, x] with only a defined
   * gives "col_a". Throws when none remain, since SELECT needs at least one column.
   */
  private String getQuerySelectedField(EntitySliceDefinition def, List<String> oavList)
      throws Exception {
    List<String> selectedFields = new ArrayList<>();
    for (String oav : oavList) {
      if (def.getOavs().containsKey(oav)) {
        selectedFields.add("\"" + def.getOavs().get(oav).getMapping().asColumnField().getColumnName()
            + "\"");
      }
    }
    if (selectedFields.isEmpty()) {
      throw new Exception("No selected field found");
    }
    return selectedFields.stream().collect(Collectors.joining(","));
  }

  /**
   * Closes in reverse order of opening; the fields are not set back to null, so a later call or
   * close() closes the same objects again.
   */
  @Override
  public void close() throws Exception {
    if (rs != null) {
      rs.close();
    }

    if (ps != null) {
      ps.close();
    }

    if (conn != null) {
      conn.close();
    }
  }

}
