/*
 * Holds a tree as its list of top-level nodes, each of which can carry children of its own. The
 * type it reports is the TRE description.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelbetixTree extends TelbetixDataStructure {

    /**
     * Starts empty so nodes can be appended through getChildren; setChildren swaps in the given
     * list.
     */
    private List<TelbetixTreeNode> children = new ArrayList<>();

    public TelbetixTree() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.TRE.getDescription();
    }

    public List<TelbetixTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TelbetixTreeNode> children) {
        this.children = children;
    }
}
