/*
 * Reads the £JAXSWK array of fixed-width column definitions and turns each entry into a column
 * object by slicing fixed offsets. All the columns are then printed to the program output in one
 * call.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.rpgparser.interpreter.ArrayValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ua3JAX_AGRI extends KokosProgram {

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        // Each element is a fixed-width column definition, padded to 100 characters
        ArrayValue columnArray = params.get("£JAXSWK").asArray();
        List<TelbetixColumn> columns = new ArrayList<>();
        for (Value v : columnArray.elements()) {
            String row = v.asString().getValue();
            // The first blank entry ends the list; entries after it are ignored.
            if (row.isBlank()) {
                break;
            }
            // An entry longer than 100 characters gives a negative repeat count, and String.repeat
            // throws.
            row = row + " ".repeat(100 - row.length());
            // Offsets: code 0-9, text 10-38, object 39-59, I/O flag 60, length 61-64, fill from 67
            // on. Characters 65 and 66 are not read, and each slice is trimmed.
            TelbetixColumn column = TelbetixColumnBuilder.builder()
                    .code(row.substring(0, 10).trim())
                    .text(row.substring(10, 39).trim())
                    .obj(row.substring(39, 60).trim())
                    .io(row.substring(60, 61).trim())
                    .lun(row.substring(61, 65).trim())
                    .fill(row.substring(67).trim())
                    .build();
            columns.add(column);
        }
        this.getTelbetixDataStructurePrinter().printTelbetixColumns(this.getOut(), columns);
        return params;
    }

}
