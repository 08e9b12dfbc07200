/*
 * One node of a tree: a displayed object, an optional row of cells and child nodes, nested to any
 * depth.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

public class TelbetixTreeNode {

    private TelbetixObject content;
    private TelbetixRow row;
    /**
     * Starts as an empty list, so builders can append children straight through getChildren
     * without a setter call.
     */
    private List<TelbetixTreeNode> children = new ArrayList<>();

    public TelbetixTreeNode() {
    }

    public TelbetixObject getContent() {
        return content;
    }

    public void setContent(TelbetixObject content) {
        this.content = content;
    }

    public TelbetixRow getRow() {
        return row;
    }

    public void setRow(TelbetixRow row) {
        this.row = row;
    }

    public List<TelbetixTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TelbetixTreeNode> children) {
        this.children = children;
    }
}
