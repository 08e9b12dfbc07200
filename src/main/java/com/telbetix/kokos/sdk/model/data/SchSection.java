/*
 * Mutable bean for one section of a scheda; the dynamisms list starts empty, has no setter and is
 * returned itself, so callers add dynamisms through getDynamisms.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a scheda: one graphic component filled by a FUN, and the dynamisms its events
 * start.
 */
public class SchSection {

    /**
     * All string properties and comp start null until set.
     */
    private String name;
    private String dim;
    private String title;
    private TelbetixGraphComp comp;
    /**
     * fun is kept as a plain string; nothing here parses it into a FunObject.
     */
    private String fun;
    private List<ComponentDynamism> dynamisms = new ArrayList<>();

    public SchSection() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDim() {
        return dim;
    }

    public void setDim(String dim) {
        this.dim = dim;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TelbetixGraphComp getComp() {
        return comp;
    }

    public void setComp(TelbetixGraphComp comp) {
        this.comp = comp;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public List<ComponentDynamism> getDynamisms() {
        return dynamisms;
    }
}
