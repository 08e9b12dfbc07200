/*
 * Tests how entity definitions are built from Java classes in a library's ENTITIES folder, which
 * are compiled at run time and read through their annotations. EntityDefinitionManager stores
 * definitions under type plus parameter. split groups a definition's OAVs by data source into
 * slices. The second test writes its own classes through EntityTestSupport and registers only the
 * data sources that the mappings name. It checks that the read-only state follows each mapping and
 * that a data source nobody registered raises an error.
 */
package com.telbetix.kokos.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.dto.SourceLibraryDTO;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Entity classes of ENTITIES/*.java, compiled at run time and read by reflection.
 */
class DefinitionTest {

    @Test
    void exampleDefinitionsAreCompiledAndRead() throws Exception {
        ExecutionContext context = EntityTestSupport.context();
        // Definitions are keyed by type and parameter joined together, so CN with COL becomes
        // "CNCOL". The ** class has an empty parameter.
        assertEquals(Set.of("CNCOL", "CNNOT", "CNPRF", "CNUSR", "CNUWS", "ARREL", "NR", "**"),
                EntityDefinitionManager.getDefinitions(context).keySet());

        EntityDefinition def = EntityDefinitionManager.getDefinition("CN", "COL", context);
        assertEquals("CN", def.getType());
        assertEquals("COL", def.getParameter());
        // The id and description OAVs are taken from the fields annotated on the class.
        assertEquals("I/02", def.getIdOav());
        assertEquals("I/01", def.getDescriptionOav());
        assertEquals(DataTypeDefinition.INTEGER, def.getOavs().get("I/05").getDataType());
        assertEquals("V2", def.getOavs().get("I/04").getEntityType());
        assertEquals("SI/NO", def.getOavs().get("I/04").getEntityParameter());
        // The filter adapter wraps the field in the function given, with %s standing for the
        // field.
        assertEquals("UPPER(%s)", def.getOavs().get("I/01").getFilterAdapter().getFieldFunction());
        assertEquals("F(EXB;B£SER_63;OAV.ROW) 1([T1];[P1];[K1])", def.getActions().get("DET").getExec());
        // Slices are keyed by data source id. I/03 is mapped to column HIRED in the
        // default_mysql_playground data source.
        EntitySliceDefinition slice = EntityDefinitionManager.split(def).get("default_mysql_playground");
        assertEquals("HIRED", slice.getOavs().get("I/03").getMapping().asColumnField().getColumnName());

        // Class ** is __.java; a web service slice is keyed by its data source id.
        assertEquals("**", EntityDefinitionManager.getDefinition("**", "", context).getType());
        assertEquals(Set.of("discogs"), EntityDefinitionManager.split(EntityDefinitionManager.getDefinition("AR", "REL", context)).keySet());
    }

    @Test
    void readOnlyComesFromTheDataSourceOfEachMapping() throws Exception {
        // TTRO has two collections. "archive" is read-only and "live" is not. K is mapped to both
        // data sources, A only to archive and B only to live.
        Path library = EntityTestSupport.library("entity-test", "TTRO",
                "import com.telbetix.kokos.entities.annotations.*;",
                "@TelbetixObj(type = \"TTRO\", description = \"Read only\")",
                "@Collection(dataSourceId = \"archive\", name = \"a\", readOnly = \"TRUE\")",
                "@Collection(dataSourceId = \"live\", name = \"b\")",
                "public class TTRO {",
                "  @Id @TelbetixOav(id = \"K\", type = \"\", description = \"Key\")",
                "  @DocumentField(key = \"k\") @DocumentField(dataSourceId = \"live\", key = \"k\") String k;",
                "  @TelbetixOav(id = \"A\", type = \"\", description = \"A\") @DocumentField(dataSourceId = \"archive\", key = \"a\") String a;",
                "  @TelbetixOav(id = \"B\", type = \"\", description = \"B\") @DocumentField(dataSourceId = \"live\", key = \"b\") String b;",
                "}");
        // Written into the same entity-test library, so the one context below sees both classes.
        EntityTestSupport.library("entity-test", "TTNF",
                "import com.telbetix.kokos.entities.annotations.*;",
                "@TelbetixObj(type = \"TTNF\", description = \"No data source\")",
                "@Table(dataSourceId = \"missing\", name = \"T\")",
                "public class TTNF { @Id @TelbetixOav(id = \"K\", type = \"\", description = \"Key\") String k; }");
        // A fresh context holding only the test library, so the example definitions play no part
        // here.
        ExecutionContext context = new ExecutionContext();
        SourceLibraryDTO dto = new SourceLibraryDTO();
        dto.setPath(library.toString());
        context.getEnv().getLibraries().put("TEST", new SourceLibrary(dto));
        // Registers document data sources "archive" and "live", but not "missing", which TTNF's
        // @Table names.
        for (String id : new String[] {"archive", "live"}) {
            DocumentDatabaseDataSource db = new DocumentDatabaseDataSource();
            db.setId(id);
            context.getEnv().getDataSources().put(id, db);
        }

        // getDefinition("TT", "RO") finds the class annotated with type "TTRO", read as type TT
        // with parameter RO.
        EntityDefinition def = EntityDefinitionManager.getDefinition("TT", "RO", context);
        // A is mapped only to archive, whose collection is readOnly "TRUE", so A is read-only. B
        // is mapped to live and is not.
        assertTrue(def.getOavs().get("A").isReadOnly());
        assertFalse(def.getOavs().get("B").isReadOnly());
        Map<String, EntitySliceDefinition> slices = EntityDefinitionManager.split(def);
        assertTrue(slices.get("archive").getDataSourceDefinition().isReadOnly());
        // The live slice holds K, through its second DocumentField, and B. A is absent because it
        // is mapped only to archive.
        assertEquals(Set.of("K", "B"), slices.get("live").getOavs().keySet());

        // The definition fails as soon as it is read, because the data source named by @Table is
        // not registered in the environment.
        Exception e = assertThrows(Exception.class, () -> EntityDefinitionManager.getDefinition("TT", "NF", context));
        assertEquals("Data source missing not found", e.getMessage());
    }
}
