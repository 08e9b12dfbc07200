/*
 * Mutable object bean; type, parameter, code and text start empty rather than null, while exec and
 * i start null and leaf false.
 */
package com.telbetix.kokos.sdk.model.data;

/**
 * An object (type, parameter, code) with its text and, for nodes, the FUN it executes and its
 * icon.
 */
public class TelbetixObject {

    private String type = "";
    private String parameter = "";
    private String code = "";
    private String text = "";
    /**
     * exec and i stay null until set; nothing here builds or checks their content.
     */
    private String exec;
    private String i;
    /**
     * Defaults to false, so an object counts as not a leaf until setLeaf(true) is called.
     */
    private boolean leaf;

    public TelbetixObject() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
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

    public String getExec() {
        return exec;
    }

    public void setExec(String exec) {
        this.exec = exec;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
