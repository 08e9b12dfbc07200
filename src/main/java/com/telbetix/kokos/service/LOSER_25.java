/*
 * Answers two requests about the attributes (OAVs) of an entity class whose key is the first
 * object's key. LIS.GER writes one leaf tree node for each OAV defined for that class. GET.GER
 * writes a two-column table for one chosen OAV over a pipe-separated list of codes taken from the
 * input. Both methods split the class key the same way, open an EntityManager in
 * try-with-resources so it is closed on every exit, and read its EntityDefinition before writing
 * anything.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LOSER_25 extends KokosService {

  /**
   * Name of the code column; the column definition and every row cell use it, so cells match their
   * column.
   */
  public static final String COLUMN_CODE = "CODICE";

  /**
   * Name of the attribute column; it is shared by the column definition and the row cells in the
   * same way as COLUMN_CODE.
   */
  public static final String COLUMN_DESCRIPTION = "DESCRI";

  @ServiceMethod("LIS.GER")
  public void addedColumnsList(Fun fun, ExecutionContext context) throws Exception {
    String entityClass = fun.getObj1().getK();
    // The first two characters are the entity type and the rest is the parameter; for example
    // "ABXYZ" gives type "AB" and parameter "XYZ", while a one-character key "A" gives type "A"
    // and an empty parameter.
    String entityType = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
    String entityParameter = entityClass.length() > 2 ? entityClass.substring(2) : "";

    try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
      EntityDefinition def = em.getEntityDefinition();

      // Nodes come out in the iteration order of the OAV map; each node's object has type "OA",
      // the OAV's own entity type and parameter joined as its parameter, the OAV key as its code,
      // and the description as its value.
      for (String oavKey : def.getOavs().keySet()) {
        OavDefinition oav = def.getOavs().get(oavKey);
        writeTreeNode(
            TelbetixTreeNodeBuilder.builder()
                .content(
                    TelbetixObjectBuilder.builder()
                        .tpk("OA", oav.getEntityType() + oav.getEntityParameter(), oavKey)
                        .value(oav.getDescription())
                        .leaf(true)
                        .build())
                .build(),
            false);
      }
    }
  }

  @ServiceMethod("GET.GER")
  public void addedColumnsResponse(Fun fun, ExecutionContext context) throws Exception {
    String entityClass = fun.getObj1().getK();
    String entityType = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
    String entityParameter = entityClass.length() > 2 ? entityClass.substring(2) : "";

    String oavName = fun.getObj2().getK();

    // For example, input " A1 |  | B2" splits into " A1 ", "  " and " B2"; the blank piece is
    // dropped, the rest are trimmed to "A1" and "B2". Duplicates are kept and give repeated rows,
    // and an empty input gives no ids, so only the columns are written.
    List<String> ids =
        Arrays.asList(fun.getINPUT().split("\\|")).stream()
            .filter(code -> !code.isBlank())
            .map(code -> code.trim())
            .collect(Collectors.toList());

    try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
      EntityDefinition def = em.getEntityDefinition();

      OavDefinition oavDef = def.getOavs().get(oavName);
      // An unknown OAV name fails before any column is written, so no partial table is produced.
      if (oavDef == null) {
        throw new Exception(oavName + " not exist for " + entityClass);
      }

      writeColumn(
          TelbetixColumnBuilder.builder()
              .code(COLUMN_CODE)
              .text("Code")
              .obj(entityClass)
              .io("O")
              .tooltip(false)
              .build());
      // For the class's description attribute, the column is typed with the entity class itself;
      // for any other OAV it is typed with that OAV's own entity type and parameter, matching how
      // the row cells are built below.
      if (oavName.equals(def.getDescriptionOav())) {
        writeColumn(
            TelbetixColumnBuilder.builder()
                .code(COLUMN_DESCRIPTION)
                .text(oavDef.getDescription())
                .obj(entityClass)
                .io("O")
                .tooltip(false)
                .build());
      } else {
        writeColumn(
            TelbetixColumnBuilder.builder()
                .code(COLUMN_DESCRIPTION)
                .text(oavDef.getDescription())
                .obj(oavDef.getEntityType() + oavDef.getEntityParameter())
                .io("O")
                .tooltip(false)
                .build());
      }

      // Entities are keyed by their trimmed code so they match the trimmed input ids; an entity
      // lacking the OAV stores null, and a code returned twice keeps the last value.
      Map<String, EntityOav> oavMap = new LinkedHashMap<>();
      Iterator<Entity> it = em.findMany(new EntityContext(), ids);
      while (it.hasNext()) {
        Entity entity = it.next();
        oavMap.put(entity.getCode().trim(), entity.getOavs().get(oavName));
      }

      // Rows follow the input order, not the order findMany returns, and every id gets a row even
      // when no entity was found.
      for (String id : ids) {
        EntityOav oav = oavMap.get(id);

        // With no entity or no value, the code cell is still filled and the attribute cell holds
        // an object with empty type, parameter and code.
        if (oav == null) {
          writeRow(
              TelbetixRowBuilder.builder()
                  .field(
                      TelbetixCellBuilder.builder()
                          .name(COLUMN_CODE)
                          .telbetixObject(
                              TelbetixObjectBuilder.builder().tpk(entityType, entityParameter, id).build())
                          .build())
                  .field(
                      TelbetixCellBuilder.builder()
                          .name(COLUMN_DESCRIPTION)
                          .telbetixObject(TelbetixObjectBuilder.builder().tpk("", "", "").build())
                          .build())
                  .build());
        } else {
          TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder();
          rowBuilder.field(
              TelbetixCellBuilder.builder()
                  .name(COLUMN_CODE)
                  .telbetixObject(
                      TelbetixObjectBuilder.builder().tpk(entityType, entityParameter, id).build())
                  .build());
          // The description value is shown as text on the entity's own object, while any other OAV
          // value becomes the code of an object of the OAV's type and parameter.
          if (oavName.equals(def.getDescriptionOav())) {
            rowBuilder.field(
                TelbetixCellBuilder.builder()
                    .name(COLUMN_DESCRIPTION)
                    .telbetixObject(
                        TelbetixObjectBuilder.builder()
                            .tpk(entityType, entityParameter, id)
                            .value(oav.getValue().toString())
                            .build())
                    .build());
          } else {
            rowBuilder.field(
                TelbetixCellBuilder.builder()
                    .name(COLUMN_DESCRIPTION)
                    .telbetixObject(
                        TelbetixObjectBuilder.builder()
                            .tpk(oav.getType(), oav.getParameter(), oav.getValue().toString())
                            .build())
                    .build());
          }
          writeRow(rowBuilder.build());
        }
      }
    }
  }
}
