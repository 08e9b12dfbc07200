/*
 * Data structure holding one unparsed string; its type is fixed to the EXD description, and
 * ignoreUnknown lets Jackson skip properties this class lacks when reading.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelbetixRawData extends TelbetixDataStructure {

    private String data;

    public TelbetixRawData() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.EXD.getDescription();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
