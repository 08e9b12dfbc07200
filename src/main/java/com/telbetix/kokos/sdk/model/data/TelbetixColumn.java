/*
 * Mutable column bean whose two derived getters split ogg into object type and parameter;
 * @JsonIgnore keeps them out of Jackson's properties, so only ogg itself is serialized.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A column of a table. ogg is the object class of its cells, such as "CNCOL": the first two
 * characters are the object type and the rest its parameter.
 */
public class TelbetixColumn {

    private String code;
    private String text;
    private String ogg;
    private String io;
    private String lun;
    private String fill;
    private String cmp;
    private String extension;
    /**
     * tooltip defaults to false; every other property starts null.
     */
    private boolean tooltip;

    public TelbetixColumn() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOgg() {
        return ogg;
    }

    public void setOgg(String ogg) {
        this.ogg = ogg;
    }

    public String getIo() {
        return io;
    }

    public void setIo(String io) {
        this.io = io;
    }

    public String getLun() {
        return lun;
    }

    public void setLun(String lun) {
        this.lun = lun;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public String getCmp() {
        return cmp;
    }

    public void setCmp(String cmp) {
        this.cmp = cmp;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isTooltip() {
        return tooltip;
    }

    public void setTooltip(boolean tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Takes the first two characters: CNCOL gives CN; a one-character ogg such as C is returned
     * whole, and null gives an empty string.
     */
    @JsonIgnore
    public String getObjType() {
        return ogg == null || ogg.length() < 2 ? (ogg == null ? "" : ogg) : ogg.substring(0, 2);
    }

    /**
     * Returns what follows the first two characters: CNCOL gives COL and CN gives an empty string,
     * as do null or a single character, so type plus parameter always rebuilds a non-null ogg.
     */
    @JsonIgnore
    public String getObjParameter() {
        return ogg == null || ogg.length() < 2 ? "" : ogg.substring(2);
    }
}
