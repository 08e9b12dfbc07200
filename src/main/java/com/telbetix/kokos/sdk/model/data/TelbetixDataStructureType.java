/*
 * Maps each short type code to a description and the TelbetixDataStructure subclass that holds
 * that kind of data; getFromCode turns a code string back into a constant.
 */
package com.telbetix.kokos.sdk.model.data;

public enum TelbetixDataStructureType {

    /**
     * Description need not be unique: EXD, HTM, CDE and EDT all map to "RawData" and TelbetixRawData.
     */
    EXB("TelbetixTable",TelbetixTable.class),
    TRE("TelbetixTreeNode", TelbetixTree.class),
    FBK("FBKData", TelbetixFeedback.class),
    EXD("RawData", TelbetixRawData.class),
    HTM("RawData", TelbetixRawData.class),
    CDE("RawData", TelbetixRawData.class),
    SCH("TelbetixSch", TelbetixSch.class),
    LAY("TelbetixLayout", TelbetixLayout.class),
    EDT("RawData", TelbetixRawData.class);

    private String description;

    /**
     * Subclass used to represent data of this type.
     */
    private Class<? extends TelbetixDataStructure> managementClass;

    TelbetixDataStructureType(String description, Class<? extends TelbetixDataStructure> managementClass) {
        this.description = description;
        this.managementClass = managementClass;
    }

    /**
     * Matches the constant name exactly and case-sensitively; null or unknown codes fall back to
     * EXD, so "exb" or "XYZ" gives EXD with description "RawData".
     */
    public static TelbetixDataStructureType getFromCode(String code){
        for (TelbetixDataStructureType type : TelbetixDataStructureType.values()){
            if (type.name().equals(code)){
                return type;
            }
        }
        return EXD;
    }

    public String getDescription() {
        return description;
    }

    public Class<? extends TelbetixDataStructure> getManagementClass() {
        return managementClass;
    }
}
