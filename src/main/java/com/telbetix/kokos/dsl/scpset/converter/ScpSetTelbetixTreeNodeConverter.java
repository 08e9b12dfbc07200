/*
 * Turns one ::DAT line into a TelbetixTreeNode whose content is a TelbetixObject filled from the
 * Tip, Par, Cod and Txt attributes, matched case-insensitively. Unknown attributes are logged and
 * skipped. The node is appended to the list even when no attribute matched.
 */
package com.telbetix.kokos.dsl.scpset.converter;

import com.telbetix.kokos.sdk.model.data.TelbetixObject;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScpSetTelbetixTreeNodeConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScpSetTelbetixTreeNodeConverter.class.getName());
	
	/**
	 * This is the same prefix the row converter uses, so whether a ::DAT line becomes a row or a
	 * node depends only on the section's structure type.
	 */
	public static final String DAT_STMT = "::DAT";

	public static void parseDat(String line, List<TelbetixTreeNode> nodes) throws Exception {
		Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(line.substring(DAT_STMT.length()));
		TelbetixTreeNode node = new TelbetixTreeNode();
		TelbetixObject obj = new TelbetixObject();
		attributes.forEach((key, val) -> {
			switch (key.toLowerCase()) {
			// Here Tip sets the object's type, whereas in a ::COL line it is a yes/no tooltip
			// flag.
			case "tip":
				obj.setType(val);
				break;
			case "par":
				obj.setParameter(val);
				break;
			case "cod":
				obj.setCode(val);
				break;
			case "txt":
				obj.setText(val);
				break;
			default:
				LOGGER.warn("Attribute " + key + " in ::DAT not handled yet");
			}
		});
		
		node.setContent(obj);		
		nodes.add(node);
	}

}
