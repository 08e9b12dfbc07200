/*
 * Shows one entity's OAVs as a table. OAV.ROW loads the entity and writes one row of its values,
 * OAV.GRI writes the same kind of columns with a single row built from the definition alone, and
 * the deprecated RIS.OAV delegates to OAV.ROW and adds a warning. Both main methods read type,
 * parameter and code from object 1 and open an EntityManager for that type and parameter, which is
 * closed when the method ends. They write one column per OAV definition, plus an extra OBJ column
 * for the ID OAV, whose K01 fill is dropped when the INPUT argument Nk01 is 1.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.program.Bua3K04G;
import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.TreeMap;

@DocsService(name = "B£SER_63", description = "Entity Details")
public class Bua3SER_63 extends KokosService {

    /**
     * INPUT argument name, matched case-insensitively; only the exact value 1 removes the K01 fill
     * from the OBJ column.
     */
    public static final String NK01_ARGUMENT = "Nk01";

    /**
     * Writes the columns from the definition and then one row from the stored entity. Cells are
     * named after their columns, so the two loops are linked by name, not by position.
     */
    @DocsServiceMethod(component = "EXB", function = "OAV.ROW",
            obj1 = @DocsServiceParam(param = "[TYPE];[PARAMETER];[CODE]", optional = false),
            description = "Return a table contained all'entity OAV"
    )
    @ServiceMethod("OAV.ROW")
    public void getObjectDetails(Fun fun, ExecutionContext executionContext) throws Exception {
        // The entity's own columns use type plus parameter as their obj string, for example type
        // CN and parameter COL give CNCOL.
        String entityType = fun.getObj1().getT();
        String entityParameter = fun.getObj1().getP();
        String entityCode = fun.getObj1().getK();

        // The case-insensitive TreeMap accepts Nk01, NK01 or nk01 alike.
        TreeMap<String, String> args = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        args.putAll(RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()));
        boolean unsetK01 = args.containsKey(NK01_ARGUMENT) && args.get(NK01_ARGUMENT).equals("1");

        // auto-closeable
        try (EntityManager em = new EntityManager(executionContext, entityType, entityParameter)) {
            // retrieve entity definition
            EntityDefinition def = em.getEntityDefinition();
            // build columns
            for (String oavName : def.getOavs().keySet()) {
                OavDefinition oavDef = def.getOavs().get(oavName);
                // Tooltips for this OAV's column are on only when field £K04O_TT of £K04DO, in the
                // program entry returned for this OAV definition, trims to 1. The ID columns
                // ignore this flag and always enable tooltips.
                boolean isTooltipEnabled = Bua3K04G.getProgramEntry(this, oavDef).getFieldValue("£K04DO", "£K04O_TT").asString().getValue().trim().equals("1");
                // The ID OAV gets two columns: OBJ with io O and the optional K01 fill, then a
                // column named after the OAV with io H. The description OAV gets io O; any other
                // OAV is typed by its own definition and gets io B unless read-only.
                if (oavName.equals(def.getIdOav())) {
                    // id column
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code("OBJ")
                                    .fill(unsetK01 ? null : "K01")
                                    .text("ID")
                                    .obj(entityType + entityParameter)
                                    .tooltip(true)
                                    .io("O")
                                    .build()
                    );
                    // write id value of entity in a column (allow to compose fun to navigate to entity)
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code(oavName)
                                    .text(oavDef.getDescription())
                                    .obj(entityType + entityParameter)
                                    .tooltip(true)
                                    .io("H")
                                    .build()
                    );
                } else if (oavName.equals(def.getDescriptionOav())) {
                    // write value of the entity
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code(oavName)
                                    .text(oavDef.getDescription())
                                    .obj(entityType + entityParameter)
                                    .tooltip(isTooltipEnabled)
                                    .io("O")
                                    .build()
                    );
                } else {
                    // write values of oav
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code(oavName)
                                    .text(oavDef.getDescription())
                                    .obj(oavDef.getEntityType() + oavDef.getEntityParameter())
                                    .tooltip(isTooltipEnabled)
                                    .io(oavDef.isReadOnly() ? "O" : "B")
                                    .build()
                    );
                }
            }

            // retrieve entity
            Entity entity = em.findById(new EntityContext(), entityCode);

            // write row
            TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder();
            // Cells follow the entity's own OAV map, so only OAVs present on the loaded entity
            // produce cells.
            for (String oavName : entity.getOavs().keySet()) {
                EntityOav oav = entity.getOavs().get(oavName);
                // The ID OAV adds an OBJ cell with the entity's full type, parameter and code.
                // Unless it is also the description OAV, it then falls into the else branch too
                // and fills its own named column.
                if (oavName.equals(def.getIdOav())) {
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name("OBJ")
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(entity.getType(), entity.getParameter(), entity.getCode())
                                                    .build()
                                    )
                                    .build()
                    );
                }
                // The description cell keeps the entity's identity as its object and puts the OAV
                // value in value; a null value becomes an empty string.
                if (oavName.equals(def.getDescriptionOav())) {
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name(oavName)
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(entity.getType(), entity.getParameter(), entity.getCode())
                                                    .value(oav.getValue() != null ? oav.getValue().toString() : "")
                                                    .build()
                                    )
                                    .build()
                    );
                } else {
                    // Other cells show the OAV value as the code of an object typed by the OAV's
                    // type and parameter, for example type CN, parameter COL and value 10 give
                    // CN/COL/10. A null value becomes an empty code.
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name(oavName)
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(oav.getType(), oav.getParameter(), oav.getValue() != null ? oav.getValue().toString() : "")
                                                    .build()
                                    )
                                    .build()
                    );
                }
            }
            // Exactly one row is written, after all columns.
            writeRow(rowBuilder.build());
        }
    }

    /**
     * @deprecated use getObjectDetails instead of
     */
    @ServiceMethod("RIS.OAV")
    public void getObjectDetailsDeprecated(Fun fun, ExecutionContext executionContext) throws Exception {
        // The full OAV.ROW output is written first, then the deprecation warning in PM mode.
        getObjectDetails(fun, executionContext);
        writeMessage(TelbetixMessageBuilder.builder()
                .gravity(TelbetixMessage.TelbetixMessageGravity.WARNING)
                .mode(TelbetixMessage.TelbetixMessageMode.PM)
                .message("RIS.OAV is deprecated. You should use OAV.ROW instead")
                .build());
    }

    /**
     * Writes the same OAV columns as OAV.ROW together with one row built from the definition only.
     * findById is never called, so the code in object 1 need not exist.
     */
    @DocsServiceMethod(component = "EXB", function = "OAV.GRI",
            obj1 = @DocsServiceParam(param = "[TYPE];[PARAMETER];[CODE]", optional = false),
            description = "Return an empty table contained all'entity OAV"
    )
    @ServiceMethod("OAV.GRI")
    public void getEntityGrid(Fun fun, ExecutionContext executionContext) throws Exception {
        String entityType = fun.getObj1().getT();
        String entityParameter = fun.getObj1().getP();
        String entityCode = fun.getObj1().getK();

        TreeMap<String, String> args = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        args.putAll(RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()));
        boolean unsetK01 = args.containsKey(NK01_ARGUMENT) && args.get(NK01_ARGUMENT).equals("1");

        // auto-closeable
        try (EntityManager em = new EntityManager(executionContext, entityType, entityParameter)) {
            // retrieve entity definition
            EntityDefinition def = em.getEntityDefinition();
            // The row is filled in the same loop as the columns, so its cells follow the
            // definition's OAV order.
            TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder();
            // build columns
            for (String oavName : def.getOavs().keySet()) {
                OavDefinition oavDef = def.getOavs().get(oavName);
                boolean isTooltipEnabled = Bua3K04G.getProgramEntry(this, oavDef).getFieldValue("£K04DO", "£K04O_TT").asString().getValue().trim().equals("1");
                // Unlike OAV.ROW, OBJ gets io H and the ID OAV column is editable unless
                // read-only. The description OAV gets no special treatment here and is handled
                // like any other OAV.
                if (oavName.equals(def.getIdOav())) {
                    // id column
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code("OBJ")
                                    .fill(unsetK01 ? null : "K01")
                                    .text("ID")
                                    .obj(entityType + entityParameter)
                                    .tooltip(true)
                                    .io("H")
                                    .build()
                    );
                    // add column for id value
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code(oavName)
                                    .text(oavDef.getDescription())
                                    .obj(entityType + entityParameter)
                                    .tooltip(true)
                                    .io(oavDef.isReadOnly() ? "O" : "B")
                                    .build()
                    );
                    // add value for id column
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name("OBJ")
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(def.getType(), def.getParameter(), entityCode)
                                                    .build()
                                    )
                                    .build()
                    );
                    // add value for id column
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name(oavName)
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(def.getType(), def.getParameter(), entityCode)
                                                    .build()
                                    )
                                    .build()
                    );
                } else {
                    // write values of oav
                    writeColumn(
                            TelbetixColumnBuilder.builder()
                                    .code(oavName)
                                    .text(oavDef.getDescription())
                                    .obj(oavDef.getEntityType() + oavDef.getEntityParameter())
                                    .tooltip(isTooltipEnabled)
                                    .io(oavDef.isReadOnly() ? "O" : "B")
                                    .build()
                    );
                    // add values fore others columns different from id column (for default value)
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .name(oavName)
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(oavDef.getEntityType(), oavDef.getEntityParameter(), "")
                                                    .build()
                                    )
                                    .build()
                    );
                }
            }

            // Both ID cells carry the definition's type and parameter with object 1's code, and
            // every other cell carries an empty code typed by its OAV definition.
            writeRow(rowBuilder.build());
        }
    }

}
