/*
 * Builds tooltip content for one object identified by the type, parameter and key of the call's
 * first object. Both service methods normalise the identifier the same way and load the entity and
 * its definition through an EntityManager. They then write a column for the object id and one per
 * attribute, followed by a single row holding the id cell and one cell per attribute value.
 * MAT.ALL also writes a popup tree listing the entity's actions, while MAT.PRI fixes the id column
 * length instead. An unknown object yields an ERROR message, and an attribute missing from the
 * definition aborts the call with an exception.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityAction;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixUIPopupBuilder;

public class WESER_23 extends KokosService {

    /**
     * Produces columns, one data row and, when the entity has actions, an action popup.
     */
    @ServiceMethod("MAT.ALL")
    public void buildTooltipContent(Fun fun, ExecutionContext context) throws Exception {

        // T, P and K of the first input object are the type, parameter and key used for the
        // lookup.
        String type = fun.getObj1().getT();
        String parameter = fun.getObj1().getP();
        String code = fun.getObj1().getK();

        // For type OG the parameter is folded into the code and cleared, so T=OG, P="AB", K="123"
        // is looked up as code "AB123" with an empty parameter. The rest of the method, including
        // the action targets and the not-found text, uses these adjusted values.
        if(type.equals("OG")) {
            code = parameter + code;
            parameter = "";
        }

        // The manager is tied to this type and parameter and is closed when the block ends, on
        // every path.
        try (EntityManager em = new EntityManager(context, type, parameter)) {
            EntityDefinition definition = em.getEntityDefinition();
            // A fresh, empty EntityContext is passed for each lookup; a null result is handled by
            // the else branch.
            Entity telbetixEntity = em.findById(new EntityContext(), code);

            if(telbetixEntity != null) {
                // The id column's object type is the entity's type and parameter concatenated.
                writeColumn(TelbetixColumnBuilder.builder()
                        .code("OBJ")
                        .text("ID")
                        .obj(
                                telbetixEntity.getType()+telbetixEntity.getParameter()
                        )
                        .io("B")
                        .tooltip(false)
                        .build()
                );

                // Columns are written before the definition check for later attributes, so an
                // undefined attribute can leave some columns already written when the exception is
                // thrown.
                for (String oavName : telbetixEntity.getOavs().keySet()) {
                    EntityOav oav = telbetixEntity.getOavs().get(oavName);

                    // Column text comes from the definition, so an attribute present on the entity
                    // but absent from its definition cannot be labelled and stops the call.
                    if (definition.getOavs().get(oavName) == null) {
                        throw new Exception("Oav " + oavName + " isn't defined in file definition");
                    }

                    writeColumn(TelbetixColumnBuilder.builder()
                            .code(oavName)
                            .obj(oav.getType())
                            .text(definition.getOavs().get(oavName).getDescription())
                            .io("B")
                            .tooltip(false)
                            .build()
                    );
                }

                // The first cell is named OBJ so it matches the id column written above, and it
                // carries the entity's own type, parameter and code.
                TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder()
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .tpk(
                                                                telbetixEntity.getType(),
                                                                telbetixEntity.getParameter(),
                                                                telbetixEntity.getCode()
                                                        )
                                                        .build()
                                        )
                                        .name("OBJ")
                                        .build()
                        );

                // Each cell is named after its attribute, which matches it to the column of the
                // same name written in the first loop.
                for (String oavName : telbetixEntity.getOavs().keySet()) {
                    EntityOav oav = telbetixEntity.getOavs().get(oavName);

                    // Cell values are stringified with toString(), so the attribute value must be
                    // non-null.
                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(
                                                            oav.getType(),
                                                            oav.getParameter(),
                                                            oav.getValue().toString()
                                                    )
                                                    .build()
                                    )
                                    .name(oavName)
                                    .build()
                    );
                }

                // Only one row is ever written, describing the single object that was looked up.
                writeRow(rowBuilder.build());

                // The popup is skipped entirely when the entity has no actions, so the reply then
                // holds only columns and the row.
                if (!telbetixEntity.getActions().isEmpty()) {
                    TelbetixTreeNodeBuilder treeNodeBuilder = TelbetixTreeNodeBuilder.builder();

                    for (String actionName : telbetixEntity.getActions().keySet()) {
                        EntityAction action = telbetixEntity.getActions().get(actionName);

                        // Each child node points at the requested object using the adjusted type,
                        // parameter and code rather than the entity's fields. It carries the
                        // action's description as its visible value, its exec string and its i
                        // value.
                        treeNodeBuilder
                                .child(
                                        TelbetixTreeNodeBuilder.builder()
                                                .content(
                                                        TelbetixObjectBuilder.builder()
                                                                .tpk(
                                                                        type,
                                                                        parameter,
                                                                        code
                                                                )
                                                                .value(action.getDescription())
                                                                .exec(action.getExec())
                                                                .i(action.getI())
                                                                .build()
                                                )
                                                .build()
                                );
                    }
                    // All actions go into one popup under an unlabeled root node.
                    writeUIPopup(
                            TelbetixUIPopupBuilder.builder()
                                    .treeNode(treeNodeBuilder.build())
                                    .build()
                    );
                }
            } else {
                // The message reports the adjusted identifier joined by semicolons, for example
                // "Object OG;;AB123 not found". Unlike the health checks, no mode is set here.
                writeMessage(TelbetixMessageBuilder.builder()
                        .message("Object "+type+";"+parameter+";"+code+" not found")
                        .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                        .build()
                );
            }
        }
    }

    /**
     * Same lookup, columns and row as MAT.ALL, with two differences: the id column's lun is set to
     * "15", and no action popup is written.
     */
    @ServiceMethod("MAT.PRI")
    public void buildTooltipContentSecondary(Fun fun, ExecutionContext context) throws Exception {

        String type = fun.getObj1().getT();
        String parameter = fun.getObj1().getP();
        String code = fun.getObj1().getK();

        if(type.equals("OG")) {
            code = parameter + code;
            parameter = "";
        }

        try (EntityManager em = new EntityManager(context, type, parameter)) {
            EntityDefinition definition = em.getEntityDefinition();
            Entity telbetixEntity = em.findById(new EntityContext(), code);

            if(telbetixEntity != null) {
                // lun("15") is the only column setting that MAT.ALL does not also apply.
                writeColumn(TelbetixColumnBuilder.builder()
                        .code("OBJ")
                        .text("ID")
                        .lun("15")
                        .obj(
                                telbetixEntity.getType()+telbetixEntity.getParameter()
                        )
                        .io("B")
                        .tooltip(false)
                        .build()
                );

                for (String oavName : telbetixEntity.getOavs().keySet()) {
                    EntityOav oav = telbetixEntity.getOavs().get(oavName);

                    // As in MAT.ALL, the check runs inside the column loop, so columns written
                    // earlier stay written when it throws.
                    if (definition.getOavs().get(oavName) == null) {
                        throw new Exception("Oav " + oavName + " isn't defined in file definition");
                    }

                    writeColumn(TelbetixColumnBuilder.builder()
                            .code(oavName)
                            .obj(oav.getType())
                            .text(definition.getOavs().get(oavName).getDescription())
                            .io("B")
                            .tooltip(false)
                            .build()
                    );
                }

                TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder()
                        .field(
                                TelbetixCellBuilder.builder()
                                        .telbetixObject(
                                                TelbetixObjectBuilder.builder()
                                                        .tpk(
                                                                telbetixEntity.getType(),
                                                                telbetixEntity.getParameter(),
                                                                telbetixEntity.getCode()
                                                        )
                                                        .build()
                                        )
                                        .name("OBJ")
                                        .build()
                        );

                for (String oavName : telbetixEntity.getOavs().keySet()) {
                    EntityOav oav = telbetixEntity.getOavs().get(oavName);

                    rowBuilder.field(
                            TelbetixCellBuilder.builder()
                                    .telbetixObject(
                                            TelbetixObjectBuilder.builder()
                                                    .tpk(
                                                            oav.getType(),
                                                            oav.getParameter(),
                                                            oav.getValue().toString()
                                                    )
                                                    .build()
                                    )
                                    .name(oavName)
                                    .build()
                    );
                }

                // This method ends after the row, so the entity's actions are never emitted.
                writeRow(rowBuilder.build());
            } else {
                // The text uses the same format as the MAT.ALL not-found message and likewise sets
                // no mode.
                writeMessage(TelbetixMessageBuilder.builder()
                        .message("Object "+type+";"+parameter+";"+code+" not found")
                        .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                        .build()
                );
            }
        }
    }

}
