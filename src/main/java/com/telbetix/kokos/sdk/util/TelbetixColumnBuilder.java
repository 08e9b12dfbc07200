/*
 * Fills one TelbetixColumn through chained calls, each returning the builder. build returns the
 * single column created with the builder, so building twice yields the same object.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixColumn;

/**
 * Fluent builder in the style of {@link TelbetixMessageBuilder}: build returns the instance the
 * setters filled.
 */
public class TelbetixColumnBuilder {

    private final TelbetixColumn column;

    private TelbetixColumnBuilder() {
        this.column = new TelbetixColumn();
    }

    public static TelbetixColumnBuilder builder() {
        return new TelbetixColumnBuilder();
    }

    public TelbetixColumn build() {
        return column;
    }

    /**
     * Each setter overwrites the earlier value, so calling one twice keeps only the last.
     */
    public TelbetixColumnBuilder code(String code) {
        this.column.setCode(code);
        return this;
    }

    public TelbetixColumnBuilder text(String text) {
        this.column.setText(text);
        return this;
    }

    /**
     * Stored through setOgg, so the builder's obj is the column's ogg field.
     */
    public TelbetixColumnBuilder obj(String obj) {
        this.column.setOgg(obj);
        return this;
    }

    public TelbetixColumnBuilder io(String io) {
        this.column.setIo(io);
        return this;
    }

    public TelbetixColumnBuilder lun(String lun) {
        this.column.setLun(lun);
        return this;
    }

    public TelbetixColumnBuilder fill(String fill) {
        this.column.setFill(fill);
        return this;
    }

    public TelbetixColumnBuilder cmp(String cmp) {
        this.column.setCmp(cmp);
        return this;
    }

    public TelbetixColumnBuilder extension(String extension) {
        this.column.setExtension(extension);
        return this;
    }

    public TelbetixColumnBuilder tooltip(boolean tooltip) {
        this.column.setTooltip(tooltip);
        return this;
    }
}
