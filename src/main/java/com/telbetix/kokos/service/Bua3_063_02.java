/*
 * Turns a spotlight command typed by the user into a FUN string and returns it as the exec of a
 * single tree node. The command is matched by prefix, and each recognised prefix is formatted
 * through one of the two patterns. Text that matches no prefix yields an empty exec rather than an
 * error, except for a malformed EDT command.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;

@DocsService(name = "B\u00a3_063_02", description = "Spotlight service")
public class Bua3_063_02 extends KokosService {

	/**
	 * Each %s receives the upper-cased name or a fixed name chosen below. For example, "sch abc"
	 * becomes "F(EXD;*SCO;) 2(MB;SCP_SCH;ABC)".
	 */
	private static final String SCH_CMD_FUN_PATTERN = "F(EXD;*SCO;) 2(MB;SCP_SCH;%s)";
	private static final String EDT_CMD_FUN_PATTERN = "F(EXD;*SCO;) 1(MB;%s;%s)";
	
	@ServiceMethod("CAR.LIS")
	@DocsServiceMethod(
			component = "TRE",
			function = "CAR.LIS",
			description = "Returns the relative FUN of the commnad",
			input = { @DocsServiceParam(
					optional = false, 
					param = "FST",
					description = "command")}
	)
	public void spotlightService(Fun fun, ExecutionContext context) throws Exception {
		
		// Drops the first four characters and the last one of INPUT, so "FST(SCH ABC)" yields "SCH
		// ABC". An INPUT shorter than five characters makes substring throw.
		String in = fun.getINPUT().substring(4, fun.getINPUT().length() - 1).trim();
		String exec = "";
		
		// A ready-made FUN is passed through unchanged. This check is case-sensitive, unlike the
		// prefixes below, which are compared upper-cased.
		if (in.startsWith("F(")) {
			exec = in;
		} else if (in.toUpperCase().startsWith("SCH ")) {
			String mbName = in.substring(4).toUpperCase();
			exec = String.format(SCH_CMD_FUN_PATTERN, mbName);
		} else if (in.toUpperCase().startsWith("STRDBG") || 
				in.toUpperCase().startsWith("JARDIS")){
			exec = String.format(SCH_CMD_FUN_PATTERN, "A\u00a3TECH_02");
		}  else if (in.toUpperCase().startsWith("BATCH") || 
				in.toUpperCase().startsWith("WRKJOBSCDE")){
			exec = String.format(SCH_CMD_FUN_PATTERN, "BATCH");
		} else if (in.toUpperCase().startsWith("EDT ")){
			// Splitting on single spaces means a double space produces an empty token and fails
			// the count of three. "EDT SCP_SCH ABC" gives "F(EXD;*SCO;) 1(MB;SCP_SCH;ABC)", with
			// the arguments kept in their original case.
			String[] commands = in.split(" ");
			if (commands.length != 3) {
				throw new Exception("Syntax of EDT command is wrong. EDT [MB Parameter] [MB Name]");
			}
			exec = String.format(EDT_CMD_FUN_PATTERN, commands[1], commands[2]);
		}
		
		writeTreeNode(
			TelbetixTreeNodeBuilder.builder().content(
					TelbetixObjectBuilder.builder()
					.tpk("","","")
				.exec(exec)
				.build()
			).build(), 
		false);
		
	}
	
}
