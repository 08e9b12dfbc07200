/*
 * Asks ScpSetInterpreter to build a data structure from the Fun and streams it to the caller. A
 * table goes out as its columns, then its rows in order; a tree goes out as its top-level child
 * nodes. Any other result ends the call with an exception that names the Fun's component.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.dsl.scpset.ScpSetInterpreter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.model.data.TelbetixTable;
import com.telbetix.kokos.sdk.model.data.TelbetixTree;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;

public class Bua3SER_46 extends KokosService {

	@ServiceMethod("WRK.SCP")
	public void workScript(Fun fun, ExecutionContext executionContext) throws Exception {
		TelbetixDataStructure telbetixDataStructure = ScpSetInterpreter.buildTelbetixDataStructure(fun, executionContext);
		if (telbetixDataStructure instanceof TelbetixTable) {
            // All columns are written before the first row.
            writeColumns(((TelbetixTable) telbetixDataStructure).getColumns());
            for (TelbetixRow row : ((TelbetixTable) telbetixDataStructure).getRows()) {
                writeRow(row);
            }
        } else if (telbetixDataStructure instanceof TelbetixTree) {
            for (TelbetixTreeNode node : ((TelbetixTree) telbetixDataStructure).getChildren()) {
                writeTreeNode(node, false);
            }
        } else {
            throw new Exception(
                    "Prototypes with TelbetixDataStrucutre " + fun.getComponent() + " not implemented yet");
        }
	}
}
