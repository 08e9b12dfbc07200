/*
 * Writes the closing of the current tree node's children to the output stream, ignoring the
 * parameters and returning them unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class ua3JAX_CLOO extends KokosProgram {
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {

        getTelbetixDataStructurePrinter().printClosingOfTelbetixTreeNodeChildren(getOut());

        return params;
    }
}
