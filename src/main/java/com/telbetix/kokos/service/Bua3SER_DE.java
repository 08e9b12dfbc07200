/*
 * Decodes objects given as type, parameter and code by calling the RPG entity-decoding program,
 * then writes a table with one row per object showing code, existence, description and object
 * type. decodingObject decodes the single object in obj1. Before the call it rewrites OG objects,
 * and objects without a code, into OG form. decodingObjects reads a list from the OBJECTS key of
 * the input and decodes each object exactly as given, without that rewriting. Both write the same
 * four columns before any row, and each object costs one separate program call.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.program.KokosStandardPrograms;
import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@DocsService(name = "B\u00a3SER_DE", description = "")
public class Bua3SER_DE extends KokosService {

	/**
	 * <p>Decodes an object, returning its description and whether it exists.</p> 
	 * <p>
	 * Input examples:
	 * <li>Input Object: CO;;ACQ
	 * <li>Input Object: CO;ACQ;
	 * <li>Input Object: OG;ACQ;
	 * <li>Input Object: OG;;ACQ
 	 */
	@DocsServiceMethod(
		component = "EXB",
		function = "DEC.OGG",
		p = {},
		obj1 = { @DocsServiceParam(param =  "[T1];[P1];[K1]", optional = false)},
		input = {},
		description = ""
)
	@ServiceMethod("DEC.OGG")
	public void decodingObject(Fun fun, ExecutionContext executionContext) throws Exception {

		String t = fun.getObj1().getT();
		String p = fun.getObj1().getP();
		String k = fun.getObj1().getK();
		
		// Example: "OG;ACQ;" gives k = "ACQ" + "" = "ACQ" and p = "", while "OG;;ACQ" also ends as
		// k "ACQ". Only the comparison with "OG" is exact, so "og" takes the other branch.
		if (t.equals("OG")) {
			// An OG object carries the object type in parameter and code
			k = p + k;
			p = "";
			// When both parameter and code are blank, as in "OG;;", the code falls back to "OG"
			// itself.
			if (k.isBlank()) {
				k = "OG";
			}
		} else {
			// Without a code, type and parameter are decoded as an OG object
			if (k.isBlank()) {
				// Example: "CO;ACQ;" becomes t "OG", p "" and k "COACQ"; "CO;;ACQ" is left
				// unchanged because its code is not blank.
				k = t + p;
				t = "OG";
				p = "";
			}
		}
		// The helper is looked up by program name, and the new entry holds the input parameters
		// that are filled in below.
		final RpgProgramHelper rpgProgramHelper = getRpgProgramHelper(KokosStandardPrograms.EntityDecodingManager.programName());
		RpgProgramHelper.ProgramEntry programEntry = rpgProgramHelper.newProgramEntry();
		
		programEntry.setValue("\u00a3DECTP", new StringValue(t, false));
		programEntry.setValue("\u00a3DECPA", new StringValue(p, false));
		programEntry.setValue("\u00a3DECCD", new StringValue(k, false));
		
		// callProgram returns the output parameters as a map. Wrapping them in a second entry lets
		// the fields below be read by name.
		LinkedHashMap<String, Value> out = callProgram(KokosStandardPrograms.EntityDecodingManager.programName(), programEntry.getParams());
		final RpgProgramHelper.ProgramEntry rpgProgramHelperParams = rpgProgramHelper.newProgramEntryByParams(out);
		
		// The description is trimmed, but the existence flag is read untrimmed, so only an exact
		// "1" counts as "not found".
		String DEC = rpgProgramHelperParams.getFieldValue("\u00a3DECDO", "\u00a3DECO_DESC").asString().getValue().trim();
		String EXISTS = rpgProgramHelperParams.getValue("\u00a3DEC35").asString().getValue();
		
		writeColumns(Arrays.asList(
			TelbetixColumnBuilder.builder().code("COD").text("Code").io("O").tooltip(true).obj("[OGG]").build(),
			TelbetixColumnBuilder.builder().code("ESI").text("Existence").io("O").obj("V2SI/NO").tooltip(true).build(),
			TelbetixColumnBuilder.builder().code("DEC").text("Description").io("O").tooltip(false).build(),
			TelbetixColumnBuilder.builder().code("OGG").text("Object").io("O").obj("OG").tooltip(true).build()
			));
	
		// Any flag value other than "1", including blank, is reported as existing ("1").
		String exist = "1";
		// The field EXISTS is 1 for not exist, 0 for exist
		if (EXISTS.equals("1"))
			exist = "0";
		
		// COD carries the rewritten t, p and k, and OGG carries t + p. For "CO;ACQ;" that gives
		// COD "OG;;COACQ" and OGG "OG".
		writeRow(
			TelbetixRowBuilder.builder()
				.field(TelbetixCellBuilder.builder().name("COD").telbetixObject(TelbetixObjectBuilder.builder().tpk(t, p, k).build()).build())
				.field(TelbetixCellBuilder.builder().name("ESI").telbetixObject(TelbetixObjectBuilder.builder().tpk("V2","SI/NO", exist).value(exist).build()).build())
				.field(TelbetixCellBuilder.builder().name("DEC").telbetixObject(TelbetixObjectBuilder.builder().k(DEC).value(DEC).build()).build())
				.field(TelbetixCellBuilder.builder().name("OGG").telbetixObject(TelbetixObjectBuilder.builder().k(t + p).value(t + p).build()).build())
			.build()
		);

	}

	@ServiceMethod("DEC.MUL")
	public void decodingObjects(Fun fun, ExecutionContext executionContext) throws Exception {
		
		writeColumns(Arrays.asList(
				TelbetixColumnBuilder.builder().code("COD").text("Code").io("O").tooltip(true).obj("[OGG]").build(),
				TelbetixColumnBuilder.builder().code("ESI").text("Existence").io("O").obj("V2SI/NO").tooltip(true).build(),
				TelbetixColumnBuilder.builder().code("DEC").text("Description").io("O").tooltip(false).build(),
				TelbetixColumnBuilder.builder().code("OGG").text("Object").io("O").obj("OG").tooltip(true).build()
				));
		
		// The bracketed value under the OBJECTS key is parsed into a list of objects. An empty
		// list leaves only the column header written.
		String inputCells = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "OBJECTS");
		List<FunObject> tpks = RegexManager.parseTPKList(inputCells);
		
		for (FunObject tpk : tpks) {
			
			String t = tpk.getT();
			String p = tpk.getP();
			String k = tpk.getK();
			// The helper and entry are rebuilt for every object, so one object's parameters never
			// carry over to the next.
			final RpgProgramHelper rpgProgramHelper = getRpgProgramHelper(KokosStandardPrograms.EntityDecodingManager.programName());
			RpgProgramHelper.ProgramEntry programEntry = rpgProgramHelper.newProgramEntry();
			
			programEntry.setValue("\u00a3DECTP", new StringValue(t, false));
			programEntry.setValue("\u00a3DECPA", new StringValue(p, false));
			programEntry.setValue("\u00a3DECCD", new StringValue(k, false));
			
			LinkedHashMap<String, Value> out = callProgram(KokosStandardPrograms.EntityDecodingManager.programName(), programEntry.getParams());
			final RpgProgramHelper.ProgramEntry rpgProgramHelperParams = rpgProgramHelper.newProgramEntryByParams(out);
			
			String DEC = rpgProgramHelperParams.getFieldValue("\u00a3DECDO", "\u00a3DECO_DESC").asString().getValue().trim();
			String EXISTS = rpgProgramHelperParams.getValue("\u00a3DEC35").asString().getValue();
			
			String exist = "1";
			// The field EXISTS is 1 for not exist, 0 for exist
			if (EXISTS.equals("1"))
				exist = "0";
			
			writeRow(
				TelbetixRowBuilder.builder()
					.field(TelbetixCellBuilder.builder().name("COD").telbetixObject(TelbetixObjectBuilder.builder().tpk(t, p, k).build()).build())
					.field(TelbetixCellBuilder.builder().name("ESI").telbetixObject(TelbetixObjectBuilder.builder().tpk("V2","SI/NO", exist).value(exist).build()).build())
					.field(TelbetixCellBuilder.builder().name("DEC").telbetixObject(TelbetixObjectBuilder.builder().k(DEC).value(DEC).build()).build())
					.field(TelbetixCellBuilder.builder().name("OGG").telbetixObject(TelbetixObjectBuilder.builder().k(t + p).value(t + p).build()).build())
				.build()
			);
		}
		
	}
    
}
