/*
 * Dispatches a line from a table section. ::COL lines add a column, ::DAT lines add a row built
 * from the columns seen so far, and other lines are ignored, so columns must come before the data
 * lines that use them.
 */
package com.telbetix.kokos.dsl.scpset.converter;

import com.telbetix.kokos.sdk.model.data.TelbetixTable;

public class ScpSetTelbetixTableConverter {

	public static void parseLine(String line, TelbetixTable table) throws Exception {
		if (line.startsWith(ScpSetTelbetixColumnConverter.COL_STMT)) {
			ScpSetTelbetixColumnConverter.parseCol(line, table.getColumns());
		}
		else if (line.startsWith(ScpSetTelbetixRowConverter.DAT_STMT)) {
			ScpSetTelbetixRowConverter.parseRow(line, table.getRows(), table.getColumns());
		}
	}

}
