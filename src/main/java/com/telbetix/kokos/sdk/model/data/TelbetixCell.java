package com.telbetix.kokos.sdk.model.data;

/**
 * A cell of a row; its name is the code of the column it belongs to.
 */
public class TelbetixCell {

    private String name;
    private TelbetixObject telbetixObject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TelbetixObject getTelbetixObject() {
        return telbetixObject;
    }

    public void setTelbetixObject(TelbetixObject telbetixObject) {
        this.telbetixObject = telbetixObject;
    }
}
