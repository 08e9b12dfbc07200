/*
 * Builds a TelbetixTable or TelbetixTree from one named section of an SCP_SET script. The fun's
 * component selects the structure type, its first object names the script file and its second
 * names the section. Every line is trimmed and has variables resolved before any check. Lines are
 * passed to the table or tree converter only after the section's header line has been seen, and
 * the next line containing Nam=" ends the section.
 */
package com.telbetix.kokos.dsl.scpset;

import static com.telbetix.kokos.dsl.config.KokosScpConfiguration.SCP_SET_SOURCE_PATH;

import com.telbetix.kokos.dsl.config.TelbetixVariableManager;
import com.telbetix.kokos.dsl.scpset.converter.ScpSetTelbetixTableConverter;
import com.telbetix.kokos.dsl.scpset.converter.ScpSetTelbetixTreeConverter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructureType;
import com.telbetix.kokos.sdk.model.data.TelbetixTable;
import com.telbetix.kokos.sdk.model.data.TelbetixTree;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

public class ScpSetInterpreter {
	
	public static TelbetixDataStructure buildTelbetixDataStructure(Fun fun, ExecutionContext context) throws Exception {

		TelbetixVariableManager variableManager = new TelbetixVariableManager(fun, context);
		// &OA variables read the OAVs of the entity named by the fun's third object.
		variableManager.setupEntity(fun.getObj3().getT(), fun.getObj3().getP(), fun.getObj3().getK());

		TelbetixDataStructureType type = TelbetixDataStructureType.getFromCode(fun.getComponent());
		TelbetixDataStructure dataStructure = null;
		switch (type) {
		case EXB:
			dataStructure = new TelbetixTable();
			break;
		case TRE:
			dataStructure = new TelbetixTree();
			break;
		default:
			throw new Exception("Prototipes supports only TelbetixTable (EXB) and TelbetixTree (TRE)");
		}

		String scriptName = fun.getObj1().getK();
		String structureName = fun.getObj2().getK();

		Path sourcePath = Paths.get(SCP_SET_SOURCE_PATH, scriptName + SourceManager.SCP_SET_EXT);
		Path source = SourceManager.findFilePath(context.getEnv().getLibraries(), sourcePath);
		// A missing script raises a plain Exception here, not KokosException.
		if (source == null) {
			throw new Exception("SCP_SET " + scriptName + " not found");
		}

		Iterator<String> lines = Files.readAllLines(source).iterator();

		boolean startInterpretation = false;
		while (lines.hasNext()) {
			String line = lines.next().trim();
			// Resolution happens before the section checks, so a Nam value produced by a variable
			// can open or close the section.
			line = variableManager.resolve(line); 
			if (startInterpretation) {
				// the next named section ends the requested structure
				if (line.contains("Nam=\"")) {
					// Any later Nam=" line ends the section, even one repeating the same name.
					return dataStructure;
				}
				switch (type) {
				case EXB:
					ScpSetTelbetixTableConverter.parseLine(line, (TelbetixTable) dataStructure);
					break;
				case TRE:
					ScpSetTelbetixTreeConverter.parseLine(line, ((TelbetixTree) dataStructure).getChildren());
					break;
				default:
					throw new Exception("Prototipes supports only TelbetixTable (EXB) and TelbetixTree (TRE)");
				}
			}
			// This test runs after the parsing block, so the header line itself is never
			// converted. The match includes the closing quote: structureName "T1" matches Nam="T1"
			// but not Nam="T10".
			if (line.contains("Nam=\"" + structureName + "\"")) {
				startInterpretation = true;
			}
		}

		// Reached when the section runs to end of file, or when it is never found, in which case
		// the new structure is returned empty.
		return dataStructure;

	}

}
