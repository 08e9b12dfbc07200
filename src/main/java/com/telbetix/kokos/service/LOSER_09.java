/*
 * Builds a layout from the function with ScpLayInterpreter: the LAY component gets a full layout
 * through writeLayout, and any other component gets the raw-data form of the layout.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.dsl.scplay.ScpLayInterpreter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixRawData;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;

public class LOSER_09 extends KokosService {

    @ServiceMethod(value = "LAY")
    public void execute(Fun fun, ExecutionContext context) throws Exception {
        if (fun.getComponent().equals("LAY")) {
                TelbetixLayout layout = new ScpLayInterpreter().buildLayout(fun, context);
                writeLayout(layout);
        }
        else
        {
            // Only the data part of the raw-data result is written out.
            TelbetixRawData layout = new ScpLayInterpreter().buildRawDataLayout(fun, context);
            writeRawData(layout.getData());
        }
    }
}
