package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixCell;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixRowBuilder {

    private final TelbetixRow row;

    private TelbetixRowBuilder() {
        this.row = new TelbetixRow();
    }

    public static TelbetixRowBuilder builder() {
        return new TelbetixRowBuilder();
    }

    public TelbetixRow build() {
        return row;
    }

    public TelbetixRowBuilder field(TelbetixCell field) {
        this.row.getFields().put(field.getName(), field);
        return this;
    }
}
