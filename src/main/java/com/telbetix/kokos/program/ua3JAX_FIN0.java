/*
 * Writes the data-structure finalization for the current function to the output stream, ignoring
 * the parameters and returning them unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class ua3JAX_FIN0 extends KokosProgram {
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        getTelbetixDataStructurePrinter().printTelbetixDataStructureFinalization(getOut(), getFun());

        return params;
    }
}
