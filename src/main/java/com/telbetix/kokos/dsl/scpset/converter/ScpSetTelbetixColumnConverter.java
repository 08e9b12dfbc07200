/*
 * Turns one ::COL line into a TelbetixColumn. Each quoted attribute, matched case-insensitively,
 * is mapped onto a column property, and the column is appended to the given list. The order of
 * that list is the positional order the row converter uses to place cell values.
 */
package com.telbetix.kokos.dsl.scpset.converter;

import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScpSetTelbetixColumnConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScpSetTelbetixColumnConverter.class.getName());

	public static final String COL_STMT = "::COL";

	public static void parseCol(String line, List<TelbetixColumn> columns) throws Exception {
		// The prefix is removed by length without being checked, so callers must pass only lines
		// that start with ::COL.
		Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(line.substring(COL_STMT.length()));
		TelbetixColumn column = new TelbetixColumn();
		attributes.forEach((key, val) -> {
			switch (key.toLowerCase()) {
			case "cod":
				column.setCode(val);
				break;
			case "cmp":
				column.setCmp(val);
				break;
			case "ext":
				column.setExtension(val);
				break;
			case "txt":
				column.setText(val);
				break;
			case "io":
				column.setIo(val);
				break;
			case "ogg":
				column.setOgg(val);
				break;
			case "lun":
				column.setLun(val);
				break;
			case "fill":
				column.setFill(val);
				break;
			case "tip":
				// The tooltip is set only for "yes", in any letter case; every other value sets it
				// false.
				if (val.toLowerCase().equals("yes"))
					column.setTooltip(true);
				else
					column.setTooltip(false);
				break;
			default:
				LOGGER.warn("Attribute " + key + " in ::COL not handled yet");
			}
		});
		
		// The column is added even when no attribute was recognised, so each ::COL line shifts the
		// positions of later columns.
		columns.add(column);
	}

}
