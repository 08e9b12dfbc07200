/*
 * Builds a program entry from the parameters through the helper registered as "£JAX_BMES", turns
 * it into a message with ua3JAX_AMES.createMessage and adds that message to the printer. Nothing
 * is written to the output stream here, and the parameters are returned unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class ua3JAX_BMES extends KokosProgram {
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper programHelper = getRpgProgramHelper("£JAX_BMES");

        RpgProgramHelper.ProgramEntry entry = programHelper.newProgramEntryByParams(params);
        getTelbetixDataStructurePrinter().addMessage(ua3JAX_AMES.createMessage(entry));

        return params;
    }
}
