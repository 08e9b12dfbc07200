/*
 * Splits the "£JAXCP" parameter on pipe characters and prints one row whose cells follow the
 * printer's current columns, position by position, with each cell typed by its column's object
 * type and parameter. The parameters are returned unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixCell;
import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class ua3JAX_ARIG extends KokosProgram {
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        String value = params.get("£JAXCP").asString().getValue();

        // The pipe is escaped because split takes a regex. Trailing empty pieces are dropped, so
        // "A|B||" gives only two values.
        String[] cellValues = value.split("\\|");

        TelbetixRow row= new TelbetixRow();
        Map<String, TelbetixCell> fields = new LinkedHashMap<>();
        int i=0;
        for(TelbetixColumn col : getTelbetixDataStructurePrinter().getColumns()){
            String cellValue= "";
            // Columns past the last split value get an empty string. For example, "A | B" with
            // three columns gives "A", "B" and "".
            if (cellValues.length> i){
                cellValue = cellValues[i].trim();
            }
            fields.put(col.getCode(), TelbetixCellBuilder.builder()
                    .name(col.getCode())
                    .telbetixObject(TelbetixObjectBuilder.builder()
                            .tpk(col.getObjType(), col.getObjParameter(), cellValue)
                            .build())
                    .build());
            // The index is advanced per column, so the value order must match the column order.
            i++;
        }

        row.setFields(fields);
        getTelbetixDataStructurePrinter().printTelbetixRow(getOut(), row);
        return params;
    }
}
