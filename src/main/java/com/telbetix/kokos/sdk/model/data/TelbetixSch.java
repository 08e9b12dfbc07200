package com.telbetix.kokos.sdk.model.data;

public class TelbetixSch extends TelbetixDataStructure {

    public TelbetixSch() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.SCH.getDescription();
    }
}
