/*
 * Node of the section tree that LayoutFmt builds: six string properties plus a list of child
 * sections and a list of fields. LayoutFmt.addSection adds nested sections through getSections, so
 * that list is changed from outside this class.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

public class LayoutSection {

    private String pos;
    private String dim;
    private String sty;
    private String top;
    private String left;
    private String columns;
    /**
     * Both lists start empty and have no setter, so they are never null; their getters return the
     * lists themselves, which callers may change.
     */
    private List<LayoutSection> sections = new ArrayList<>();
    private List<LayoutField> fields = new ArrayList<>();

    public LayoutSection() {
    }

    public String getPos() {
        return pos;
    }

    /**
     * pos decides nesting in LayoutFmt: a section whose pos is longer and starts with this one
     * goes under it, so A1 nests under A, and a null pos neither nests nor takes children.
     */
    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getDim() {
        return dim;
    }

    public void setDim(String dim) {
        this.dim = dim;
    }

    public String getSty() {
        return sty;
    }

    public void setSty(String sty) {
        this.sty = sty;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public List<LayoutSection> getSections() {
        return sections;
    }

    public List<LayoutField> getFields() {
        return fields;
    }

    /**
     * Appends with no null or duplicate check, so the same field can appear more than once.
     */
    public void addField(LayoutField field) {
        fields.add(field);
    }
}
