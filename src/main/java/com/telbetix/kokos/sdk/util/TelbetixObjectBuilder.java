/*
 * Fills one TelbetixObject through chained calls and returns that same instance from build.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixObject;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixObjectBuilder {

    private final TelbetixObject object;

    private TelbetixObjectBuilder() {
        this.object = new TelbetixObject();
    }

    public static TelbetixObjectBuilder builder() {
        return new TelbetixObjectBuilder();
    }

    public TelbetixObject build() {
        return object;
    }

    /**
     * Sets type, parameter and code together from t, p and k. Since k writes only the code,
     * tpk("A","B","C").k("D") leaves type A, parameter B and code D.
     */
    public TelbetixObjectBuilder tpk(String t, String p, String k) {
        this.object.setType(t);
        this.object.setParameter(p);
        this.object.setCode(k);
        return this;
    }

    public TelbetixObjectBuilder k(String k) {
        this.object.setCode(k);
        return this;
    }

    /**
     * The text shown for the object.
     */
    public TelbetixObjectBuilder value(String value) {
        // Stored as the object's text; nothing else is set.
        this.object.setText(value);
        return this;
    }

    public TelbetixObjectBuilder exec(String exec) {
        this.object.setExec(exec);
        return this;
    }

    public TelbetixObjectBuilder i(String i) {
        this.object.setI(i);
        return this;
    }

    public TelbetixObjectBuilder leaf(boolean leaf) {
        this.object.setLeaf(leaf);
        return this;
    }
}
