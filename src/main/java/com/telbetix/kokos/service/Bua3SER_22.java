/*
 * Returns the text of a script, named by object 1's code, inside a fixed XML response. When the
 * SAt parameter is absent or blank, ScpSchInterpreter.readScpSch reads the whole script; otherwise
 * readSubScpSch reads the part selected by SAt. Each line is appended with a newline, and the
 * collected text goes into the Contenuto CDATA block.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.dsl.scpsch.ScpSchInterpreter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.StringEscapeUtils;

import java.util.Map;

public class Bua3SER_22 extends KokosService {

	@ServiceMethod("DOC.SEZ")
	public void getScript(Fun fun, ExecutionContext executionContext) throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			Map<String, String> parameters = RegexManager.parseKeyValueBetweenBrackets(fun.getP());
			if (parameters.get("SAt") == null || parameters.get("SAt").isBlank()) {
				new ScpSchInterpreter().readScpSch(fun.getObj1().getK(), executionContext.getEnv())
						.forEach(line -> sb.append(line).append("\n"));
			} else {
				new ScpSchInterpreter()
						.readSubScpSch(fun.getObj1().getK(), parameters.get("SAt"), executionContext.getEnv())
						.forEach(line -> sb.append(line).append("\n"));
			}
		} catch (Exception e) {
			// A read failure is not propagated: the text is appended after any lines already
			// collected, and the response still reports Esito Stato OK.
			sb.append("Script not available");
		}
		// The Fun text, service and script code go into attribute values and are XML-escaped,
		// while the script body is placed into CDATA as collected.
		writeRawData("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Base Testo=\"\">" + " <Service Titolo1=\"\" Titolo2=\"\" Funzione=\"" + StringEscapeUtils.escapeXml(fun.toString())
				+ "\" Servizio=\"" + StringEscapeUtils.escapeXml(fun.getService()) + "\" TSep=\".\" DSep=\",\" IdFun=\"0000000000001\" NumSes=\"000001\"/>"
				+ "<Header>" + "<Livello Caratteristiche=\"A01\"/>" + "</Header>" + "<Key>"
				+ "<K1 Tipo=\"MB\" Parametro=\"SCP_SCH\" Codice=\""+ StringEscapeUtils.escapeXml(fun.getObj1().getK()) +"\" Testo=\"\" Obb=\"3\" Mod=\"1\"/>"
				+ "<K2 Tipo=\"OJ\" Parametro=\"*LIB\" Codice=\"OPNLIB\" Testo=\"\" Obb=\" \" Mod=\"2\"/>"
				+ "</Key>"
				+ "<Setup>"
				+ "<Program>"
				+ "<EDT Tipo=\"FIX\" Lung=\"100\" NoMod=\"1\" Control=\"EDT_SCH\"/>"
				+ "</Program>"
				+ "</Setup>"
				+ "<Contenuto>"
				+ "<![CDATA["+sb.toString()+"]]>"
				+ " </Contenuto>"
				+ "<Messaggi>"
				+ "<Esito Stato=\"OK\"/>"
				+ "</Messaggi>"
				+ "</Base>");
	}
}
