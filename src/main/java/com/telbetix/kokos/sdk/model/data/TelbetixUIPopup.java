package com.telbetix.kokos.sdk.model.data;

/**
 * A popup whose tree node lists the choices offered, such as the actions of an entity.
 */
public class TelbetixUIPopup {

    private TelbetixTreeNode treeNode;

    public TelbetixTreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(TelbetixTreeNode treeNode) {
        this.treeNode = treeNode;
    }
}
