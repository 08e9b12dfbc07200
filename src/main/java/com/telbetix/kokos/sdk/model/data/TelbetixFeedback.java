/*
 * Feedback data structure whose type is fixed at construction to FBK's description, "FBKData".
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixFeedback extends TelbetixDataStructure {

    private String type;

    public TelbetixFeedback() {
        this.type = TelbetixDataStructureType.FBK.getDescription();
    }

    @Override
    public String getType() {
        return type;
    }
}
