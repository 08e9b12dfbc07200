/*
 * Builds a scheda from the FUN with ScpSchInterpreter. For component SCH it writes the full sch
 * structure; for any other component it builds the raw-data variant and writes only its data.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.dsl.scpsch.ScpSchInterpreter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixRawData;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;

public class JATRE_18C extends KokosService {

	@ServiceMethod("")
	public void execute(Fun fun, ExecutionContext context) throws Exception {
		// The comparison is exact and case-sensitive, so "sch" takes the raw-data branch.
		if (fun.getComponent().equals("SCH")) {
			TelbetixSch sch = new ScpSchInterpreter().buildScheda(fun, context);
			writeSch(sch);
		} else {
			TelbetixRawData sch = new ScpSchInterpreter().buildRawDataScheda(fun, context);
			writeRawData(sch.getData());
		}
	}
}
