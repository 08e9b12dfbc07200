/*
 * Builds an ScpLoa38 from an SCP_SET source, found through the environment's libraries, that is
 * named by the config name. parse reads the file, trims each line and passes the lines beginning
 * with ::A38.SUPPRV to supprv. supprv maps that line's quoted attributes onto a new Gateway and
 * sets it on the result. A missing file raises KokosException. When no line matches, the returned
 * object never receives a setGateway call from this code.
 */
package com.telbetix.kokos.dsl.scpset;

import static com.telbetix.kokos.dsl.config.KokosScpConfiguration.SCP_SET_SOURCE_PATH;

import com.telbetix.kokos.dsl.scpset.model.Gateway;
import com.telbetix.kokos.dsl.scpset.model.ScpLoa38;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScpLoa38Interpreter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScpLoa38Interpreter.class.getName());

	private static final String SUPPRV = "::A38.SUPPRV";

	public ScpLoa38 parse(String a38ConfigName, ExecutionContext context) throws Exception {

		ScpLoa38 loa38 = new ScpLoa38();

		Path filePath = SourceManager.findFilePath(context.getEnv().getLibraries(),
				Paths.get(SCP_SET_SOURCE_PATH, a38ConfigName + SourceManager.SCP_SET_EXT));

		if (filePath != null) {
			Iterator<String> lines = Files.readAllLines(filePath).iterator();

			while (lines.hasNext()) {
				String line = lines.next().trim();
				// Each matching line builds and sets a new Gateway, so a later SUPPRV line is
				// applied after any earlier one.
				if (line.startsWith(SUPPRV)) {
					supprv(line, loa38);
				}
			}
		} else {
			throw new KokosException("SCP_SET A38 " + a38ConfigName + " not found");
		}

		return loa38;

	}

	private void supprv(String line, ScpLoa38 scp) {
		// Keys after the ::A38.SUPPRV prefix are compared in lower case, so UrlGtw and urlgtw are
		// treated the same.
		Map<String, String> args = RegexManager.parseKeyValueBetweenQuotes(line.substring(SUPPRV.length()));
		Gateway gtw = new Gateway();
		args.forEach((key, val) -> {
			switch (key.toLowerCase()) {
			case "urlgtw":
				gtw.setAdress(val);
				break;
			case "active":
				// Active is true only for exactly "1"; any other value, including "true", leaves
				// it false.
				if (val.equals("1"))
					gtw.setActive(true);
				else
					gtw.setActive(false);
				break;
			default:
				// Unhandled attributes only produce a warning, and the gateway is still set.
				LOGGER.warn("Attribute " + key + " in ::A38.SUPPRV not handled yet");
			}
		});

		scp.setGateway(gtw);
	}

}
