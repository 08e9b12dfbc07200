/*
 * Builds one tree node through chained calls; build returns the node created together with the
 * builder.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixObject;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixTreeNodeBuilder {

    private final TelbetixTreeNode node;

    private TelbetixTreeNodeBuilder() {
        this.node = new TelbetixTreeNode();
    }

    public static TelbetixTreeNodeBuilder builder() {
        return new TelbetixTreeNodeBuilder();
    }

    public TelbetixTreeNode build() {
        return node;
    }

    public TelbetixTreeNodeBuilder content(TelbetixObject content) {
        this.node.setContent(content);
        return this;
    }

    /**
     * Appends to the node's existing child list. Children therefore keep the order of the calls,
     * and a child added twice appears twice.
     */
    public TelbetixTreeNodeBuilder child(TelbetixTreeNode child) {
        this.node.getChildren().add(child);
        return this;
    }
}
