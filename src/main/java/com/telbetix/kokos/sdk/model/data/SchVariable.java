package com.telbetix.kokos.sdk.model.data;

/**
 * A variable that a dynamism of a scheda sets, or that the scheda starts with.
 */
public class SchVariable {

    private final String name;
    private final String value;

    public SchVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
