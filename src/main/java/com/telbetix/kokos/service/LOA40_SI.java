/*
 * Runs an entity import through the program named by KokosStandardPrograms.EntityUpdateManager and
 * reports the result as a one-row table plus a message in mode PM. importData fills the program's
 * input fields from object 1 and from the P and INPUT strings, calls the program, then reads back
 * an outcome flag, a message text and an object code. It then writes four fixed columns and one
 * row whose content, like the message gravity, depends on that flag.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.program.KokosStandardPrograms;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class LOA40_SI extends KokosService {

    /**
     * Values written into the RetCod cell; the four RET_ constants below are the column codes, and
     * MSG_OK and MSG_ERR are the fixed texts.
     */
    private static final String SUCCESS_CODE = "*SUCCESS";
    private static final String ERROR_CODE = "*ERROR";
    private static final String RET_COD = "RetCod";
    private static final String RET_DES = "RetDes";
    private static final String RET_TOG = "RetTog";
    private static final String RET_OGG = "RetOgg";
    private static final String MSG_OK = "Operation Success";
    private static final String MSG_ERR = "Error during operation";

    /**
     * For IMP.DAT, obj1 T and P together name the entity type and K gives its code.
     */
    @ServiceMethod(value = "IMP.DAT")
    public void importData(Fun fun, ExecutionContext context) throws Exception {
        String type = fun.getObj1().getT();
        String parameter = fun.getObj1().getP();
        String code = fun.getObj1().getK();

        // The same helper builds the input entry and later wraps the output parameters, so both
        // are tied to the same program name.
        RpgProgramHelper programHelper = getRpgProgramHelper(KokosStandardPrograms.EntityUpdateManager.programName());
        RpgProgramHelper.ProgramEntry entry = programHelper.newProgramEntry();
        // The FU and ME inputs are fixed to FCO and ALL on every call.
        entry.setValue("£K89I_FU", new StringValue("FCO", false));
        entry.setValue("£K89I_ME", new StringValue("ALL", false));
        // Type and parameter are concatenated, so AB and XY give ABXY.
        entry.setValue("£K89I_TP", new StringValue(type + parameter, false));
        entry.setValue("£K89I_CD", new StringValue(code, false));
        // P and INPUT are trimmed and joined by one space, so P " A(1) " and INPUT "B(2)" give
        // "A(1) B(2)"; an empty INPUT leaves a trailing space.
        entry.setValue("£K89I_PA", new StringValue(fun.getP().trim() + " " + fun.getINPUT().trim(), false));
        // The program runs with the entry's params, and its returned values are rebuilt into an
        // entry so that fields can be read by name.
        LinkedHashMap<String, Value> output = callProgram(KokosStandardPrograms.EntityUpdateManager.programName(), entry.getParams());
        RpgProgramHelper.ProgramEntry outputEntry = programHelper.newProgramEntryByParams(output);

        // A true value here is handled as failure below, and false as success.
        boolean outcome = outputEntry.getValue("£K89O_35").asBoolean().getValue();
        String messageText = outputEntry.getValue("£K89O_VA").asString().getValue();
        // The object code is read back from the input code field of the output, so it holds
        // whatever value the program returned in that field.
        String idOgg = outputEntry.getValue("£K89I_CD").asString().getValue();

        // All four columns are written whatever the outcome: code, description, object type and
        // object, with lengths 10, 500, 12 and 15.
        writeColumn(TelbetixColumnBuilder
                .builder()
                .code(RET_COD)
                .text("Code")
                .lun("10")
                .io("O")
                .build());

        writeColumn(TelbetixColumnBuilder
                .builder()
                .code(RET_DES)
                .text("Description")
                .lun("500")
                .io("O")
                .build());

        writeColumn(TelbetixColumnBuilder
                .builder()
                .code(RET_TOG)
                .text("Object type")
                .lun("12")
                .io("O")
                .build());

        writeColumn(TelbetixColumnBuilder
                .builder()
                .code(RET_OGG)
                .text("Object")
                .lun("15")
                .io("O")
                .build());

        // On failure, a blank program message is replaced by MSG_ERR, and that text fills both the
        // description cell and the ERROR message; the object type and object cells are written
        // with names only.
        if (outcome) {
            if (messageText.isBlank()){
                messageText = MSG_ERR;
            }
            writeRow(TelbetixRowBuilder
                    .builder()
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_COD)
                            .telbetixObject(TelbetixObjectBuilder
                                    .builder()
                                    .k(ERROR_CODE)
                                    .build())
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_DES)
                            .telbetixObject(TelbetixObjectBuilder
                                    .builder()
                                    .k(messageText)
                                    .build())
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_TOG)
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_OGG)
                            .build())
                    .build());
            writeMessage(TelbetixMessageBuilder.builder()
                    .message(messageText)
                    .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build());
        } else {
            // On success the program's message text is not used: the row shows MSG_OK and puts the
            // returned object code in the object cell, and the object type cell stays empty in
            // both paths.
            writeRow(TelbetixRowBuilder
                    .builder()
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_COD)
                            .telbetixObject(TelbetixObjectBuilder
                                    .builder()
                                    .k(SUCCESS_CODE)
                                    .build())
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_DES)
                            .telbetixObject(TelbetixObjectBuilder
                                    .builder()
                                    .k(MSG_OK)
                                    .build())
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_TOG)
                            .build())
                    .field(TelbetixCellBuilder
                            .builder()
                            .name(RET_OGG)
                            .telbetixObject(TelbetixObjectBuilder
                                    .builder()
                                    .k(idOgg)
                                    .build())
                            .build())
                    .build());
            // Success is reported with INFO gravity in the same PM mode as the error message.
            writeMessage(TelbetixMessageBuilder.builder()
                    .message(MSG_OK)
                    .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build());
        }
    }
}
