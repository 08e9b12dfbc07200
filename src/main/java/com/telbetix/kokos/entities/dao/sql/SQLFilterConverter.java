/*
 * Turns a list of FilterModel conditions into the text of a SQL WHERE condition for
 * SQLEntityDAO.find. Each filter's OAV is looked up in the EntitySliceDefinition to get a quoted
 * column name, its value is rendered as a checked numeric literal or a single-quoted string,
 * optional field and value functions from the OAV's filter adapter wrap them, and the operator's
 * format joins the two. The conditions are then chained with each filter's logical operator, left
 * to right and without parentheses.
 */
package com.telbetix.kokos.entities.dao.sql;

import com.telbetix.kokos.entities.dao.FilterConverter;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SQLFilterConverter extends FilterConverter<String> {

  /**
   * First slot is the column, second the rendered value; contains, startsWith and endsWith share
   * LIKE and differ only in where convert places the % wildcards.
   */
  static final Map<FilterModel.Operator, String> formatsDictionary =
      new HashMap<FilterModel.Operator, String>();
  static {
    formatsDictionary.put(FilterModel.Operator.equals, "%s=%s");
    formatsDictionary.put(FilterModel.Operator.greaterOrEquals, "%s>=%s");
    formatsDictionary.put(FilterModel.Operator.greaterThan, "%s>%s");
    formatsDictionary.put(FilterModel.Operator.lessOrEquals, "%s<=%s");
    formatsDictionary.put(FilterModel.Operator.lessThan, "%s<%s");
    formatsDictionary.put(FilterModel.Operator.notEquals, "%s!=%s");
    // like
    formatsDictionary.put(FilterModel.Operator.contains, "%s LIKE %s");
    formatsDictionary.put(FilterModel.Operator.notContains, "%s NOT LIKE %s");
    formatsDictionary.put(FilterModel.Operator.startsWith, "%s LIKE %s");
    formatsDictionary.put(FilterModel.Operator.endsWith, "%s LIKE %s");
    // in list
    formatsDictionary.put(FilterModel.Operator.inlist, "%s IN (%s)");
    formatsDictionary.put(FilterModel.Operator.outOfList, "%s NOT IN (%s)");
  }

  /**
   * Gives the keyword placed between a filter's condition and the next one.
   */
  static final Map<FilterModel.LogicalOperator, String> logicalOperatorDictionary =
      new HashMap<FilterModel.LogicalOperator, String>();
  static {
    logicalOperatorDictionary.put(FilterModel.LogicalOperator.AND, "AND");
    logicalOperatorDictionary.put(FilterModel.LogicalOperator.OR, "OR");
  }

  @Override
  public String convert(EntitySliceDefinition def, List<FilterModel> filters) throws Exception {

    List<String> sqlFilters = new ArrayList<String>();

    for (FilterModel f : filters) {

      // An OAV name unknown to the definition aborts the whole conversion.
      if (!def.getOavs().containsKey(f.getOav()))
        throw new Exception("Unable to find OAV: " + f.getOav());

      OavDefinition oavDef = def.getOavs().get(f.getOav());

      DataTypeDefinition type = oavDef.getDataType();
      String columnName = "\"" + oavDef.getMapping().asColumnField().getColumnName() + "\"";

      Object filterValue = f.getValue();

      // Applica la funzione al campo (se presente)
      if (oavDef.getFilterAdapter() != null
          && !oavDef.getFilterAdapter().getFieldFunction().isBlank()) {
        // The field function is a format string with one %s for the quoted column; e.g. LOWER(%s)
        // gives LOWER("name").
        columnName = String.format(oavDef.getFilterAdapter().getFieldFunction(), columnName);
      }

      String sqlFilter = null;
      switch (f.getOperator()) {

        case contains:
          if (type.isNumeric())
            throw new UnsupportedOperationException("Contains filter isn't supported with numbers");

          // Wildcards are added before quoting, so % or _ inside the value keep their LIKE
          // meaning; e.g. ab gives '%ab%'.
          sqlFilter = addQuote("%" + filterValue + "%");
          break;
        case notContains:
          if (type.isNumeric())
            throw new UnsupportedOperationException(
                "Not Contains filter isn't supported with numbers");

          sqlFilter = addQuote("%" + filterValue + "%");
          break;
        case startsWith:
          if (type.isNumeric())
            throw new UnsupportedOperationException(
                "Starts with filter isn't supported with numbers");

          sqlFilter = addQuote(filterValue + "%");
          break;
        case endsWith:
          if (type.isNumeric())
            throw new UnsupportedOperationException(
                "Ends with filter isn't supported with numbers");

          sqlFilter = addQuote("%" + filterValue);
          break;
        case equals:
          // Numeric values go in unquoted after validation, others quoted; e.g. 5 gives "col"=5
          // and abc gives "col"='abc'.
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case notEquals:
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case greaterOrEquals:
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case greaterThan:
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case lessOrEquals:
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case lessThan:
          sqlFilter = type.isNumeric() ? numericLiteral(filterValue) : addQuote(filterValue.toString());
          break;
        case inlist:
          // The value must be a List here, otherwise the cast throws ClassCastException; e.g.
          // numeric [1, 2] renders 1,2 and the format gives "col" IN (1,2).
          List<Object> inListValues = (List<Object>) filterValue;
          String inListFlt = null;
          if (!type.isNumeric()) {
            inListFlt = inListValues.stream().map(val -> val.toString())
                .map(val -> addQuote(val))
                .collect(Collectors.joining(","));
          } else {
            inListFlt = inListValues.stream().map(val -> numericLiteral(val))
                .collect(Collectors.joining(","));
          }

          sqlFilter = inListFlt;
          break;
        case outOfList:
          List<Object> outListValues = (List<Object>) filterValue;
          String outListFlt = null;
          if (!type.isNumeric()) {
            outListFlt = outListValues.stream().map(val -> val.toString())
                .map(val -> addQuote(val))
                .collect(Collectors.joining(","));
          } else {
            outListFlt = outListValues.stream().map(val -> numericLiteral(val))
                .collect(Collectors.joining(","));
          }

          sqlFilter = outListFlt;
          break;
        // An operator with no case leaves sqlFilter null, which %s renders as the text null; one
        // with no entry in formatsDictionary makes the lookup null and String.format throws
        // NullPointerException.
        default:
          break;
      }

      // Applica la funzione al valore (se presente)
      if (sqlFilter != null && oavDef.getFilterAdapter() != null
          && !oavDef.getFilterAdapter().getFieldValueFunction().isBlank()) {
        // The value function wraps the finished literal. For list operators it wraps each
        // element, e.g. 'a','b' becomes UPPER('a'),UPPER('b').
        String valueFunction = oavDef.getFilterAdapter().getFieldValueFunction();
        sqlFilter = !(filterValue instanceof List) ? String.format(valueFunction, sqlFilter)
            : ((List<Object>) filterValue).stream().map(val -> String.format(valueFunction,
                type.isNumeric() ? numericLiteral(val) : addQuote(val.toString())))
                .collect(Collectors.joining(","));
      }

      sqlFilter = String.format(formatsDictionary.get(f.getOperator()), columnName, sqlFilter);

      sqlFilters.add(sqlFilter);
    }

    StringBuilder sqlQuery = new StringBuilder();
    // Condition i is followed by the logical operator of filter i, so the last filter's operator
    // is not used; e.g. A(AND), B(OR), C gives A AND B OR C, which SQL evaluates as (A AND B) OR
    // C. A null operator on an earlier filter puts the text null between conditions.
    for (int i = 0; i < sqlFilters.size(); i++) {
      sqlQuery.append(sqlFilters.get(i));
      if (i < sqlFilters.size() - 1) {
        sqlQuery.append(
            " " + logicalOperatorDictionary.get(filters.get(i).getLogicalOperator()) + " ");
      }
    }

    return sqlQuery.toString();
  }

  /**
   * Same check as in SQLEntityDAO: BigDecimal parses only to reject non-numbers, and the trimmed
   * text is returned; null throws NullPointerException.
   */
  private String numericLiteral(Object value) {
    String literal = value.toString().trim();
    // Throws NumberFormatException when the value is not a number
    new BigDecimal(literal);
    return literal;
  }

  /**
   * e.g. O'Hara becomes 'O''Hara'.
   */
  private String addQuote(String value) {
    // Single quotes are doubled so the value stays inside the SQL string literal
    return "'" + value.replace("'", "''") + "'";
  }

}
