/*
 * Dispatches a line from a tree section. Only ::DAT lines become nodes, each appended to the given
 * list, and no nesting is built here.
 */
package com.telbetix.kokos.dsl.scpset.converter;

import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;

import java.util.List;

public class ScpSetTelbetixTreeConverter {
	
    public static void parseLine(String line, List<TelbetixTreeNode> children) throws Exception {
        if(line.startsWith(ScpSetTelbetixTreeNodeConverter.DAT_STMT)) {
            ScpSetTelbetixTreeNodeConverter.parseDat(line, children);
        }
    }
	
}
