package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheda read from a .sch file: the FUN that asked for it, its name, the variables it starts
 * with and its sections in file order.
 */
public class TelbetixSch extends TelbetixDataStructure {

    private String fun;
    private String name;
    private List<SchVariable> variables = new ArrayList<>();
    private List<SchSection> sections = new ArrayList<>();

    public TelbetixSch() {
    }

    @Override
    public String getType() {
        return TelbetixDataStructureType.SCH.getDescription();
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

    public List<SchVariable> getVariables() {
        return variables;
    }

    public List<SchSection> getSections() {
        return sections;
    }
}
