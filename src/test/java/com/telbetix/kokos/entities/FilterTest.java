/*
 * Checks how FilterModel values become queries. It covers the SQLFilterConverter text for a PEOPLE
 * definition built in code, the rows SQLEntityDAO returns for it from HSQLDB loaded with
 * people.sql, the MongoFilterConverter output for a hand-made slice, and EntityFilterManager.match
 * on an entity held in memory. The in-memory database must be started and scripted before codes is
 * called, and it is stopped afterwards.
 */
package com.telbetix.kokos.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.kokos.entities.dao.document.MongoFilterConverter;
import com.telbetix.kokos.entities.dao.sql.SQLEntityDAO;
import com.telbetix.kokos.entities.dao.sql.SQLFilterConverter;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.RawFilterModel;
import com.telbetix.kokos.entities.model.definition.ColumnFieldDefinition;
import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.DocumentFieldDefinition;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.entities.model.definition.OavFilterDefinition;
import com.telbetix.kokos.entities.model.definition.RelationalDatabaseDataSourceDefinition;
import com.telbetix.kokos.sdk.db.InMemoryDBUtils;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * Filters as FILTER(...) writes them: their SQL (run on the in-memory HSQLDB), their MongoDB query
 * and the in-memory match of joined entities.
 */
class FilterTest {

    /** PEOPLE(CODE, NAME, AGE) of people.sql; NAME is filtered in upper case. */
    private static EntityDefinition people() throws Exception {
        // Connection settings for the in-memory database that InMemoryDBUtils starts under
        // DB_NAME.
        RelationalDatabaseDataSource db = new RelationalDatabaseDataSource();
        db.setId("hsql");
        db.setUri("hsqldb:mem:" + InMemoryDBUtils.DB_NAME);
        db.setDriver("org.hsqldb.jdbc.JDBCDriver");
        db.setUsername("SA");
        db.setPassword("");
        RelationalDatabaseDataSourceDefinition table = new RelationalDatabaseDataSourceDefinition();
        table.setDataSource(db);
        table.setTable("PEOPLE");
        table.setQuery("");
        EntityDefinition def = new EntityDefinition();
        def.setType("CN");
        def.setParameter("PPL");
        // CODE is the id OAV, which is what getCode returns for each slice read.
        def.setIdOav("CODE");
        def.getDataSources().put("hsql", table);
        def.getOavs().put("CODE", oav("CODE", DataTypeDefinition.STRING, null));
        // Only NAME has a filter function. It is applied to both the column and the value, which
        // makes its comparisons ignore case.
        def.getOavs().put("NAME", oav("NAME", DataTypeDefinition.STRING, "UPPER(%s)"));
        def.getOavs().put("AGE", oav("AGE", DataTypeDefinition.INTEGER, null));
        return def;
    }

    /**
     * Maps an OAV to one column; a given function becomes the %s template applied to both sides of
     * a comparison.
     */
    private static OavDefinition oav(String column, DataTypeDefinition type, String function) {
        OavDefinition oav = new OavDefinition();
        oav.setDataType(type);
        ColumnFieldDefinition mapping = new ColumnFieldDefinition();
        mapping.setColumnName(column);
        oav.getMappings().add(mapping);
        if (function != null) {
            OavFilterDefinition filter = new OavFilterDefinition();
            filter.setFieldFunction(function);
            filter.setFieldValueFunction(function);
            oav.setFilterAdapter(filter);
        }
        return oav;
    }

    private static String codes(EntityDefinition def, String filter) throws Exception {
        // split divides the definition by data source id, and here there is only hsql.
        EntitySliceDefinition slice = EntityDefinitionManager.split(def).get("hsql");
        EntityContext context = new EntityContext();
        // The raw text is parsed first, then bound to the definition's OAVs.
        context.setFilters(FilterModel.fromRawFilters(def, RawFilterModel.fromString(filter)));
        List<String> codes = new ArrayList<>();
        try (SQLEntityDAO dao = new SQLEntityDAO()) {
            // Reads every OAV of the slice. The codes are sorted before joining, so the result
            // does not depend on row order.
            Iterator<EntitySlice> it = dao.find(new ExecutionContext(), context, slice, List.copyOf(slice.getOavs().keySet()));
            while (it.hasNext()) {
                codes.add(it.next().getCode());
            }
        }
        return codes.stream().sorted().collect(Collectors.joining(","));
    }

    @Test
    void filtersBecomeSqlThatSelectsTheRows() throws Exception {
        EntityDefinition def = people();
        EntitySliceDefinition slice = EntityDefinitionManager.split(def).get("hsql");
        // SC becomes LIKE with % on both sides, the quote in o'n is doubled, and UPPER wraps both
        // the column and the value. With OR written on the first filter the two are joined by OR,
        // and with no operators, as in the next case, by AND.
        assertEquals("UPPER(\"NAME\") LIKE UPPER('%o''n%') OR \"CODE\"='C3'", new SQLFilterConverter().convert(slice,
                FilterModel.fromRawFilters(def, RawFilterModel.fromString("NAME;SC;o'n;OR|CODE;=;C3"))));
        // GE gives >= and LN gives NOT IN; the INTEGER AGE values go unquoted.
        assertEquals("\"AGE\">=30 AND \"AGE\" NOT IN (41,29)", new SQLFilterConverter().convert(slice,
                FilterModel.fromRawFilters(def, RawFilterModel.fromString("AGE;GE;30|AGE;LN;41,29"))));

        InMemoryDBUtils.startLocalDB();
        try {
            InMemoryDBUtils.executeJDBCScripts(List.of(Path.of("src/test/resources/entities/people.sql")));
            assertEquals("B2,C3", codes(def, "NAME;SC;o'n;OR|CODE;=;C3"));
            assertEquals("A1", codes(def, "AGE;GE;30|AGE;LN;41,29"));
            // BG and ED are begins-with and ends-with; NEIL still matches because NAME's function
            // is applied to the value as well.
            assertEquals("A1,B2", codes(def, "NAME;BG;a;OR|NAME;ED;NEIL"));
            // The value function applies to each value of a list.
            assertEquals("A1,C3", codes(def, "NAME;LS;ada ferri,carla neri"));
            // A blank value is no filter.
            assertEquals("A1,B2,C3", codes(def, "CODE;EQ;"));
        } finally {
            // Stopping in finally keeps the in-memory database from outliving a failed assertion.
            InMemoryDBUtils.stopLocalDB();
        }
    }

    @Test
    void filtersBecomeMongoQueries() throws Exception {
        EntitySliceDefinition slice = new EntitySliceDefinition();
        // I/01 maps to the field "text" and I/02 to "_id", the field that the ObjectId range
        // applies to.
        for (String[] field : new String[][] {{"I/01", "text"}, {"I/02", "_id"}}) {
            OavDefinition oav = new OavDefinition();
            DocumentFieldDefinition mapping = new DocumentFieldDefinition();
            mapping.setKey(field[1]);
            oav.setMapping(mapping);
            slice.getOavs().put(field[0], oav);
        }
        FilterModel contains = new FilterModel();
        contains.setOav("I/01");
        contains.setOperator(FilterModel.Operator.contains);
        contains.setValue("a.b");
        FilterModel in = new FilterModel();
        in.setOav("I/01");
        in.setOperator(FilterModel.Operator.inlist);
        in.setValue(List.of("x", "y"));
        // An ObjectId "contains" its hex prefix: the ids from the prefix to the next one.
        FilterModel idPrefix = new FilterModel();
        idPrefix.setOav("I/02");
        idPrefix.setOperator(FilterModel.Operator.contains);
        idPrefix.setValue(new ObjectId("65f100000000000000000000"));

        List<String> queries = new MongoFilterConverter().convert(slice, List.of(contains, in, idPrefix)).stream()
                .map(Bson::toBsonDocument).map(d -> d.toJson()).collect(Collectors.toList());
        // contains quotes the value between \Q and \E so the dot is literal, with option i for
        // case; the pattern has no ^, so it matches anywhere in the field.
        assertEquals("{\"text\": {\"$regularExpression\": {\"pattern\": \"\\\\Qa.b\\\\E.*\", \"options\": \"i\"}}}", queries.get(0));
        assertEquals("{\"text\": {\"$in\": [\"x\", \"y\"]}}", queries.get(1));
        // The upper bound raises the last nonzero hex digit of the prefix by one: 65f1 followed by
        // zeros gives 65f2 followed by zeros, exclusive.
        assertEquals("{\"$and\": [{\"_id\": {\"$gte\": {\"$oid\": \"65f100000000000000000000\"}}}, "
                + "{\"_id\": {\"$lt\": {\"$oid\": \"65f200000000000000000000\"}}}]}", queries.get(2));
    }

    @Test
    void joinedEntitiesMatchRawFiltersInMemory() {
        // I/06 holds an empty string, which EQ *NONE matches further down.
        Entity entity = new Entity();
        entity.getOavs().put("I/01", new EntityOav("Carla Neri"));
        entity.getOavs().put("I/05", new EntityOav("41"));
        entity.getOavs().put("I/06", new EntityOav(""));

        // The first filter starts the fold, whatever its logical operator.
        assertFalse(EntityFilterManager.match(entity, RawFilterModel.fromString("I/01;SC;Ada;OR|I/05;=;40;OR")));
        assertTrue(EntityFilterManager.match(entity, RawFilterModel.fromString("I/01;SC;Ada;OR|I/05;=;41;OR")));
        // With no operators the filters are ANDed: I/01 begins as required, but 41 is not in the
        // list 40,42.
        assertFalse(EntityFilterManager.match(entity, RawFilterModel.fromString("I/01;BG;Carla|I/05;LS;40,42")));
        // LN holds because 41 is outside 40,42.
        assertTrue(EntityFilterManager.match(entity, RawFilterModel.fromString("I/01;BG;Carla|I/05;LN;40,42|I/06;EQ;*NONE")));
        // An unknown OAV or operator does not match.
        assertFalse(EntityFilterManager.match(entity, RawFilterModel.fromString("I/09;EQ;x")));
        assertFalse(EntityFilterManager.match(entity, RawFilterModel.fromString("I/01;??;x")));
        // An empty filter list matches every entity.
        assertTrue(EntityFilterManager.match(entity, List.of()));
    }
}
