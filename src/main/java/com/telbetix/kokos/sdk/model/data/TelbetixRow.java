package com.telbetix.kokos.sdk.model.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cells keyed by their name, in the order they were added.
 */
public class TelbetixRow {

    private Map<String, TelbetixCell> fields = new LinkedHashMap<>();

    public TelbetixRow() {
    }

    public Map<String, TelbetixCell> getFields() {
        return fields;
    }

    public void setFields(Map<String, TelbetixCell> fields) {
        this.fields = fields;
    }
}
