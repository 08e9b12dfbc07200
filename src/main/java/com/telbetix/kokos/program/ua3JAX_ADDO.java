/*
 * Builds one object from the trimmed type, property and key in £JAXT1, £JAXP1 and £JAXK1, the
 * value in £JAXD1 and the operation in £JAXOP. It wraps that object as the content of a new tree
 * node and prints it to the program output.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixObject;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

/**
 * Adds a complete object as a tree node.
 * The £JAXEN parameter decides how the node is printed.
 */
public class ua3JAX_ADDO extends KokosProgram {
    /**
     * This end-tag value, like a blank one, selects the false form of printTelbetixTreeNode.
     */
    private static final String jaxEnVal = "/>";

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        String type = params.get("£JAXT1").asString().getValue().trim();
        String property = params.get("£JAXP1").asString().getValue().trim();
        String key = params.get("£JAXK1").asString().getValue().trim();
        String data = params.get("£JAXD1").asString().getValue().trim();
        String operation = params.get("£JAXOP").asString().getValue().trim();
        String endTag = params.get("£JAXEN").asString().getValue().trim();
        TelbetixObject content = TelbetixObjectBuilder.builder()
                .tpk(type, property, key)
                .value(data)
                .exec(operation)
                .build();
        TelbetixTreeNode node = TelbetixTreeNodeBuilder.builder()
                .content(content).build();

        // Any other non-blank £JAXEN, such as '>', passes true. The value is trimmed first, so '
        // />' counts as '/>' and passes false.
        if(!endTag.isBlank() && !endTag.equals(jaxEnVal))
            this.getTelbetixDataStructurePrinter().printTelbetixTreeNode(this.getOut(), node, true);
        else
            this.getTelbetixDataStructurePrinter().printTelbetixTreeNode(this.getOut(), node, false);

        // Parameters come back unchanged; the only output goes through the printer.
        return params;
    }




}
