/*
 * Turns one ::DAT line into a TelbetixRow whose cells follow the columns already parsed. Only the
 * Fld attribute is read. Its pipe-separated values are paired with the columns by position. Each
 * cell is named by its column's code and holds an object built from the column's type, its
 * parameter and the value.
 */
package com.telbetix.kokos.dsl.scpset.converter;

import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.List;
import java.util.Map;

public class ScpSetTelbetixRowConverter {

	public static final String DAT_STMT = "::DAT";

	public static void parseRow(String line, List<TelbetixRow> rows, List<TelbetixColumn> columns) throws Exception {
		Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(line.substring(DAT_STMT.length()));
		TelbetixRowBuilder rowBuilder = TelbetixRowBuilder.builder();
		attributes.forEach((key, val) -> {
			if (key.toLowerCase().equals("fld")) {
				// pipe-separated values, matched to the columns by position
				int i = 0;
				// Example: Fld="a| b" with three columns gives cells "a", "b" and "", and any
				// values beyond the last column are dropped. Trailing empty pieces vanish in
				// split, but the length check fills them with "".
				String[] cellValues = val.split("\\|");
				// If no ::COL line came before, the row gets no cells.
				for (TelbetixColumn col : columns) {
					String cellValue = "";
					if (cellValues.length > i) {
						cellValue = cellValues[i].trim();
					}				
					rowBuilder.field(TelbetixCellBuilder.builder().name(col.getCode())
							.telbetixObject(TelbetixObjectBuilder.builder().tpk(col.getObjType(), col.getObjParameter(), cellValue).build()).build());					
					i++;
				}
			}
		});
		
		// The row is appended even when the line has no Fld attribute.
		rows.add(rowBuilder.build());
	}

}
