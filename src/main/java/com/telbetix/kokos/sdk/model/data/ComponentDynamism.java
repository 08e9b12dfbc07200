/*
 * Mutable bean describing a dynamism: an event string, an exec string, a list of DynamismTarget
 * entries, an async flag and a list of SchVariable entries. Setters store the given lists and
 * getters return them as they are, so caller and bean share the same ArrayList instances.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;

public class ComponentDynamism {
    private String event;
    private String exec;
    private ArrayList<DynamismTarget> targets;
    private boolean async;
    private ArrayList<SchVariable> variables;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getExec() {
        return exec;
    }

    public void setExec(String exec) {
        this.exec = exec;
    }

    public ArrayList<DynamismTarget> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<DynamismTarget> targets) {
        this.targets = targets;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public ArrayList<SchVariable> getVariables() {
        return variables;
    }

    public void setVariables(ArrayList<SchVariable> variables) {
        this.variables = variables;
    }
}
