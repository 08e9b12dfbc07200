package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.model.data.TelbetixUIPopup;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixUIPopupBuilder {

    private final TelbetixUIPopup popup;

    private TelbetixUIPopupBuilder() {
        this.popup = new TelbetixUIPopup();
    }

    public static TelbetixUIPopupBuilder builder() {
        return new TelbetixUIPopupBuilder();
    }

    public TelbetixUIPopup build() {
        return popup;
    }

    public TelbetixUIPopupBuilder treeNode(TelbetixTreeNode treeNode) {
        this.popup.setTreeNode(treeNode);
        return this;
    }
}
