/*
 * Writes the trimmed text of £JAXCP to the program output as raw data content, without parsing it,
 * and returns the parameters unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class ua3JAX_ADDCON extends KokosProgram {

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        // TODO Reference Node?
        String content = params.get("£JAXCP").asString().getValue().trim();
        this.getTelbetixDataStructurePrinter().printTelbetixRawDataContent(this.getOut(), content);
        return params;
    }
}
