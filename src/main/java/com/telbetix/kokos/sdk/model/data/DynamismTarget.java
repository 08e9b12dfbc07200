package com.telbetix.kokos.sdk.model.data;

/**
 * A component that a dynamism of a scheda refreshes, named as its section.
 */
public class DynamismTarget {

    private final String name;

    public DynamismTarget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
