package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout read from a .lay file: the FUN that asked for it, its name and its formats.
 */
public class TelbetixLayout extends TelbetixDataStructure {

    private String fun;
    private String name;
    private List<LayoutFmt> fmts = new ArrayList<>();

    public TelbetixLayout() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.LAY.getDescription();
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LayoutFmt> getFmts() {
        return fmts;
    }

    public void addFmt(LayoutFmt fmt) {
        fmts.add(fmt);
    }
}
