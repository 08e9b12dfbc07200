/*
 * Serves entity lookups in two forms. ELK.COM returns code and description for entities of one
 * type and parameter, optionally narrowed by a K text matched with contains against the id and
 * description attributes. The default method writes one column per attribute of the entity
 * definition and one row per entity. Both methods parse Key(value) arguments into a
 * case-insensitive map and keep an EntityManager open for the whole call through
 * try-with-resources. Both stop at the rows-per-page cap and write a truncation warning when it is
 * reached. When the caller's component is TRE, either method writes one tree node per entity
 * instead of columns and rows.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.FilterModel;
import com.telbetix.kokos.entities.model.RawFilterModel;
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
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

@DocsService(name = "LOA10_SE")
public class LOA10_SE extends KokosService {

    /**
     * Column codes of the two ELK.COM columns; each row cell is named with the same constant as
     * its column.
     */
    public static final String ID_COLUMN_NAME = "ID_LI";
    public static final String DESCR_COLUMN_NAME = "ID_DE";
    /**
     * Extension given to attribute columns whose shape is Acp or Aml in the default method;
     * DFT_CMB_EXT below goes to shapes Cmb and Cml.
     */
    public static final String DFT_ACP_EXT = "AcpMql(0) AcpDrp(False) DescrMode(DescOnly)";
    public static final String DFT_CMB_EXT = "DescrMode(DescOnly)";
    /**
     * Cap on records written per call when no RPa argument is given; reaching it triggers the
     * truncation warning.
     */
    public static final int DFT_ROWS_PER_PAGE = 3000;
    /**
     * Argument keys are looked up in maps built with String.CASE_INSENSITIVE_ORDER, so for example
     * rpa and RPa both match ROWS_PER_PAGE_ARGUMENT.
     */
    public static final String NK01_ARGUMENT = "Nk01";
    public static final String FILTER_FUN_ARGUMENT = "Filter";
    public static final String OAV_CODE_AS_DESC_ARGUMENT = "OavCodeAsDesc";
    public static final String ROWS_PER_PAGE_ARGUMENT = "RPa";
    public static final String K_ARGUMENT = "K";

    /**
     * Returns up to rowsPerPage entities of type T1 and parameter P1 as code/description pairs,
     * filtered by the optional K argument taken from the P field.
     */
    @DocsServiceMethod(component = "EXB", function = "ELK.COM",
            obj1 = {
                    @DocsServiceParam(param = "[T1];[P1];", optional = false)
            },
            p = {
                    @DocsServiceParam(param = "K([FILTER VALUE])", optional = true),
                    @DocsServiceParam(param = "RPa([ROWS PER PAGE])", optional = true)
            },
            input = {}, description = "")
    @ServiceMethod(value = "ELK.COM")
    public void getObjectDetails(Fun fun, ExecutionContext context) throws Exception {
        String entityType = fun.getObj1().getT();
        String entityParameter = fun.getObj1().getP();
        TreeMap<String, String> args = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        args.putAll(RegexManager.parseKeyValueBetweenBrackets(fun.getP()));
        // A non-numeric RPa makes Integer.parseInt throw NumberFormatException before anything is
        // written; RPa(0) writes no rows but still warns, because i stays 0 and equals the cap.
        int rowsPerPage = args.containsKey(ROWS_PER_PAGE_ARGUMENT) ? Integer.parseInt(args.get(ROWS_PER_PAGE_ARGUMENT)) : DFT_ROWS_PER_PAGE;
        // Null when K is absent; a blank K is treated the same way below, so no filters are built
        // and find gets an empty list.
        String autocompleteFilterValue = args.getOrDefault(K_ARGUMENT, null);

        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            List<RawFilterModel> autocompleteFilters = new ArrayList<>();

            // Builds two contains filters joined by OR, so K(ab) keeps entities whose id or
            // description contains ab. The description filter is added only when the definition
            // names a non-blank description attribute; otherwise only the code is searched.
            if (autocompleteFilterValue != null && !autocompleteFilterValue.isBlank()) {
                RawFilterModel codeFilter = new RawFilterModel();
                codeFilter.setOav(em.getEntityDefinition().getIdOav());
                codeFilter.setOperator(FilterModel.Operator.contains.getRawValue());
                codeFilter.setValue(autocompleteFilterValue);
                codeFilter.setLogicalOperator(FilterModel.LogicalOperator.OR.getValue());
                autocompleteFilters.add(codeFilter);
                if (em.getEntityDefinition().getDescriptionOav() != null && !em.getEntityDefinition().getDescriptionOav().isBlank()) {
                    {
                        RawFilterModel descriptionFilter = new RawFilterModel();
                        descriptionFilter.setOav(em.getEntityDefinition().getDescriptionOav());
                        descriptionFilter.setOperator(FilterModel.Operator.contains.getRawValue());
                        descriptionFilter.setValue(autocompleteFilterValue);
                        descriptionFilter.setLogicalOperator(FilterModel.LogicalOperator.OR.getValue());
                        autocompleteFilters.add(descriptionFilter);
                    }
                }
            }

            // Any component other than TRE gets a grid with two output columns, and TRE gets tree
            // nodes.
            if(!fun.getComponent().equals("TRE")) {

                // Both columns use type plus parameter as their object; for example, type AB with
                // parameter XY gives ABXY.
                writeColumn(TelbetixColumnBuilder
                        .builder()
                        .code(ID_COLUMN_NAME)
                        .text("Code")
                        .obj(entityType + entityParameter)
                        .tooltip(true)
                        .io("O")
                        .build());

                writeColumn(TelbetixColumnBuilder
                        .builder()
                        .code(DESCR_COLUMN_NAME)
                        .text("Description")
                        .obj(entityType + entityParameter)
                        .tooltip(true)
                        .io("O")
                        .build());

                // The loop ends at whichever comes first, the end of the results or the cap; i is
                // declared outside the loop so the count survives for the check below.
                Iterator<Entity> it = em.find(new EntityContext(), autocompleteFilters);
                int i;
                for (i = 0; it.hasNext() && i < rowsPerPage; i++) {
                    Entity entity = it.next();
                    // Both cells carry the same type/parameter/code triple, and only the
                    // description cell also carries a value, with a null description written as an
                    // empty string.
                    writeRow(TelbetixRowBuilder
                            .builder()
                            .field(TelbetixCellBuilder.builder()
                                    .name(ID_COLUMN_NAME)
                                    .telbetixObject(TelbetixObjectBuilder
                                            .builder()
                                            .tpk(entity.getType(),
                                                    entity.getParameter(),
                                                    entity.getCode())
                                            .build())
                                    .build())
                            .field(TelbetixCellBuilder.builder()
                                    .name(DESCR_COLUMN_NAME)
                                    .telbetixObject(TelbetixObjectBuilder
                                            .builder()
                                            .tpk(entity.getType(),
                                                    entity.getParameter(),
                                                    entity.getCode())
                                            .value(entity.getDescription() != null ? entity.getDescription() : "")
                                            .build())
                                    .build())
                            .build());
                }

                // i equals the cap only when the loop stopped on the limit, so the warning also
                // appears when exactly rowsPerPage entities exist and none were left out.
                if (i == rowsPerPage) {
                    TelbetixMessage message = new TelbetixMessage();
                    message.setGravity(TelbetixMessage.TelbetixMessageGravity.WARNING);
                    message.setMode(TelbetixMessage.TelbetixMessageMode.TN);
                    message.setMessage("Data can be truncated, " + i + " records loaded!");
                    writeMessage(message);
                }
            }
            else
            {
       
                // Uses the same filters and cap as the grid branch; each node holds the entity's
                // triple and its description, with null written as an empty string.
                Iterator<Entity> it = em.find(new EntityContext(), autocompleteFilters);
                int i;
                for (i = 0; it.hasNext() && i < rowsPerPage; i++) {
                    Entity entity = it.next();
                    writeTreeNode(TelbetixTreeNodeBuilder
                            .builder()
                            .content(TelbetixObjectBuilder.builder().tpk(entity.getType(), entity.getParameter(), entity.getCode()).value(entity.getDescription() != null ? entity.getDescription() : "").build())
                            .build(),false);
                }
    
                // Follows the same truncation rule as the grid branch.
                if (i == rowsPerPage) {
                    TelbetixMessage message = new TelbetixMessage();
                    message.setGravity(TelbetixMessage.TelbetixMessageGravity.WARNING);
                    message.setMode(TelbetixMessage.TelbetixMessageMode.TN);
                    message.setMessage("Data can be truncated, " + i + " records loaded!");
                    writeMessage(message);
                }

            }

           

        }
    }

    /**
     * Lists entities of the class given in obj1 K, with one column per attribute of its
     * definition, filtered by the optional FILTER argument taken from INPUT.
     */
    @DocsServiceMethod(component = "EXB", function = "",
            obj1 = {
                    @DocsServiceParam(param = "OG;;[ENTITY_CLASS]", optional = false)
            },
            p = {},
            input = {
                    @DocsServiceParam(param = "FILTER([FILTER])", optional = true)
            }, description = "")
    @ServiceMethod(value = "")
    public void listObjectsDefault(Fun fun, ExecutionContext context) throws Exception {
        // The first two characters are the type and the rest is the parameter: ABXY gives AB and
        // XY, AB gives AB and an empty parameter, and a one-character class becomes the type with
        // an empty parameter.
        String entityClass = fun.getObj1().getK();
        String entityType = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
        String entityParameter = entityClass.length() > 2 ? entityClass.substring(2) : "";
        TreeMap<String, String> args = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Arguments here come from the INPUT field, not from P as in getObjectDetails.
        args.putAll(RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()));
        // Stays null when FILTER is absent, and find then receives null.
        List<RawFilterModel> filters = args.containsKey(FILTER_FUN_ARGUMENT) ? RawFilterModel.fromString(args.get(FILTER_FUN_ARGUMENT)) : null;
        // True for yes in any letter case; columns and cells are then named by each attribute's
        // secondary name instead of its key.
        boolean oavCodeAsDesc = args.containsKey(OAV_CODE_AS_DESC_ARGUMENT) && args.get(OAV_CODE_AS_DESC_ARGUMENT).toLowerCase().equals("yes");
        // Nk01 must be exactly 1 to drop the K01 fill from the OBJ column.
        boolean unsetK01 = args.containsKey(NK01_ARGUMENT) && args.get(NK01_ARGUMENT).equals("1");
        int rowsPerPage = args.containsKey(ROWS_PER_PAGE_ARGUMENT) ? Integer.parseInt(args.get(ROWS_PER_PAGE_ARGUMENT)) : DFT_ROWS_PER_PAGE;

        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            // One EntityContext serves the find call of whichever branch runs.
            EntityContext entityContext = new EntityContext();

            if(!fun.getComponent().equals("TRE"))
            {
                

            // Column order follows the key order of the definition's attribute map.
            EntityDefinition def = em.getEntityDefinition();
            for (String oavName : def.getOavs().keySet()) {
                OavDefinition oavDef = def.getOavs().get(oavName);

                // Bua3K04G is called with this service and the attribute definition; two fields of
                // the returned entry give the display shape and the tooltip flag, and the flag is
                // on only when its trimmed value is exactly 1.
                RpgProgramHelper.ProgramEntry outputEntry = Bua3K04G.getProgramEntry(this, oavDef);
                String shape = outputEntry.getFieldValue("£K04DO", "£K04O_FG").asString().getValue().trim();
                boolean isTooltipEnabled = outputEntry.getFieldValue("£K04DO", "£K04O_TT").asString().getValue().trim().equals("1");

                String ext = null;
                // Acp and Aml get DFT_ACP_EXT, Cmb and Cml get DFT_CMB_EXT, and any other shape
                // leaves the extension null.
                switch (shape) {
                    case "Acp":
                    case "Aml":
                        ext = DFT_ACP_EXT;
                        break;
                    case "Cmb":
                    case "Cml":
                        ext = DFT_CMB_EXT;
                        break;
                    default:
                        ext = null;
                        break;
                }

                // The id attribute yields two columns: a visible OBJ column holding the entity
                // itself, and a hidden column (io H) of length 15 under the attribute's own name,
                // which receives the id cell written for it in the row loop.
                if (oavName.equals(def.getIdOav())) {
                    writeColumn(TelbetixColumnBuilder
                            .builder()
                            .code("OBJ")
                            .fill(unsetK01 ? null : "K01")
                            .text("ID")
                            .obj(entityClass)
                            .tooltip(true)
                            .io("O")
                            .build());
                    writeColumn(TelbetixColumnBuilder
                            .builder()
                            .code(oavCodeAsDesc ? oavDef.getSecondaryName() : oavName)
                            .text(oavDef.getDescription())
                            .lun("15")
                            .obj(entityClass)
                            .tooltip(true)
                            .io("H")
                            .build());
                } else if (oavName.equals(def.getDescriptionOav())) {
                    // The description column is output-only and uses the tooltip flag from the
                    // program entry, while both id columns always enable tooltips.
                    writeColumn(TelbetixColumnBuilder
                            .builder()
                            .code(oavCodeAsDesc ? oavDef.getSecondaryName() : oavName)
                            .text(oavDef.getDescription())
                            .obj(entityClass)
                            .tooltip(isTooltipEnabled)
                            .io("O")
                            .build());
                } else {
                    // Other attributes point at their own type and parameter, show the looked-up
                    // shape and extension, and are editable (io B) unless marked read-only.
                    writeColumn(
                            TelbetixColumnBuilder
                                    .builder()
                                    .code(oavCodeAsDesc ? oavDef.getSecondaryName() : oavName)
                                    .text(oavDef.getDescription())
                                    .obj(oavDef.getEntityType() + oavDef.getEntityParameter())
                                    .cmp(shape)
                                    .tooltip(isTooltipEnabled)
                                    .io(oavDef.isReadOnly() ? "O" : "B")
                                    .extension(ext)
                                    .build()
                    );
                }
            }

            // Uses the same cap and counting scheme as getObjectDetails.
            Iterator<Entity> it = em.find(entityContext, filters);
            int i;
            for (i = 0; it.hasNext() && i < rowsPerPage; i++) {
                Entity entity = it.next();

                TelbetixRowBuilder rowBuilder = TelbetixRowBuilder
                        .builder();

                // Cells come from the entity's own attribute map, so an attribute the entity lacks
                // gets no cell. The id attribute gets the OBJ cell here and, through the else
                // branch below, also a cell under its own name.
                entity.getOavs().forEach((oavName, oav) -> {
                    if (oavName.equals(def.getIdOav())) {
                        rowBuilder
                                .field(TelbetixCellBuilder.builder()
                                        .name("OBJ")
                                        .telbetixObject(TelbetixObjectBuilder
                                                .builder()
                                                .tpk(entity.getType(),
                                                        entity.getParameter(),
                                                        entity.getCode())
                                                .build())
                                        .build());
                    }

                    // The description cell carries the entity's triple with the attribute value as
                    // text; other cells take the attribute's own type and parameter and use its
                    // value as the code. A null value becomes an empty string.
                    if (oavName.equals(def.getDescriptionOav())) {
                        rowBuilder
                                .field(TelbetixCellBuilder.builder()
                                        .name(oavCodeAsDesc ? def.getOavs().get(oavName).getSecondaryName() : oavName)
                                        .telbetixObject(TelbetixObjectBuilder
                                                .builder()
                                                .tpk(entity.getType(),
                                                        entity.getParameter(),
                                                        entity.getCode())
                                                .value(oav.getValue() != null ? oav.getValue().toString() : "")
                                                .build())
                                        .build());
                    } else {
                        rowBuilder
                                .field(TelbetixCellBuilder.builder()
                                        .name(oavCodeAsDesc ? def.getOavs().get(oavName).getSecondaryName() : oavName)
                                        .telbetixObject(TelbetixObjectBuilder
                                                .builder()
                                                .tpk(oav.getType(),
                                                        oav.getParameter(),
                                                        oav.getValue() != null ? oav.getValue().toString() : "")
                                                .build())
                                        .build());
                    }
                });
                writeRow(rowBuilder.build());
            }

            // The warning fires once the cap is reached, including when exactly rowsPerPage rows
            // exist.
            if (i == rowsPerPage) {
                TelbetixMessage message = new TelbetixMessage();
                message.setGravity(TelbetixMessage.TelbetixMessageGravity.WARNING);
                message.setMode(TelbetixMessage.TelbetixMessageMode.TN);
                message.setMessage("Data can be truncated, " + i + " records loaded!");
                writeMessage(message);
            }

            }
            else
            {
                

                // The TRE branch skips the definition and columns and writes one tree node per
                // entity, as getObjectDetails does.
                Iterator<Entity> it = em.find(entityContext, filters);
                int i;
                for (i = 0; it.hasNext() && i < rowsPerPage; i++) {
                    Entity entity = it.next();
                    writeTreeNode(TelbetixTreeNodeBuilder
                            .builder()
                            .content(TelbetixObjectBuilder.builder().tpk(entity.getType(), entity.getParameter(), entity.getCode()).value(entity.getDescription() != null ? entity.getDescription() : "").build())
                            .build(),false);
                }
    
                if (i == rowsPerPage) {
                    TelbetixMessage message = new TelbetixMessage();
                    message.setGravity(TelbetixMessage.TelbetixMessageGravity.WARNING);
                    message.setMode(TelbetixMessage.TelbetixMessageMode.TN);
                    message.setMessage("Data can be truncated, " + i + " records loaded!");
                    writeMessage(message);
                }


            }


        }
    }
}
