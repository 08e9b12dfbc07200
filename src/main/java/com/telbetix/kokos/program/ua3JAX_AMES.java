/*
 * Prints one message built from the subfields of the £JAXDSMSG data structure and returns the
 * parameters unchanged. createMessage is public and static, so it works on any program entry that
 * has £JAXDSMSG.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class ua3JAX_AMES extends KokosProgram {

    @Override
    public LinkedHashMap<String,Value> execute(LinkedHashMap<String, Value> params , ExecutionContext context) throws Exception {
        // The £JAX_AMES helper lays out the parameters so the £JAXDSMSG subfields can be read by
        // name.
        RpgProgramHelper program = getRpgProgramHelper("£JAX_AMES");
        RpgProgramHelper.ProgramEntry programEntry = program.newProgramEntryByParams(params);
        this.getTelbetixDataStructurePrinter().printMessage(this.getOut(), createMessage(programEntry));
        return params;
    }

    /**
     * Reads gravity from £JAXMGRA, text from £JAXMTXT and mode from £JAXMMOD, trimming each.
     * Gravity and mode are converted by their enums' fromString.
     */
    public static TelbetixMessage createMessage(RpgProgramHelper.ProgramEntry programEntry) {
        return TelbetixMessageBuilder.builder()
                .gravity(TelbetixMessage.TelbetixMessageGravity.fromString(programEntry.getFieldValue("£JAXDSMSG", "£JAXMGRA").asString().getValue().trim()))
                .message(programEntry.getFieldValue("£JAXDSMSG", "£JAXMTXT").asString().getValue().trim())
                .mode(TelbetixMessage.TelbetixMessageMode.fromString(programEntry.getFieldValue("£JAXDSMSG", "£JAXMMOD").asString().getValue().trim()))
                .build();
    }
}
