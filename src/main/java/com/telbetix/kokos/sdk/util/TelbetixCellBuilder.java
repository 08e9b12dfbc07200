/*
 * Fills one TelbetixCell through chained calls. The cell is created together with the builder, so
 * build hands back that same instance, and any setter called later still changes it.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixCell;
import com.telbetix.kokos.sdk.model.data.TelbetixObject;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixCellBuilder {

    private final TelbetixCell cell;

    private TelbetixCellBuilder() {
        this.cell = new TelbetixCell();
    }

    public static TelbetixCellBuilder builder() {
        return new TelbetixCellBuilder();
    }

    public TelbetixCell build() {
        return cell;
    }

    /**
     * The name becomes the key a row builder files the cell under, read when the cell is added, so
     * set it first.
     */
    public TelbetixCellBuilder name(String name) {
        this.cell.setName(name);
        return this;
    }

    public TelbetixCellBuilder telbetixObject(TelbetixObject telbetixObject) {
        this.cell.setTelbetixObject(telbetixObject);
        return this;
    }
}
