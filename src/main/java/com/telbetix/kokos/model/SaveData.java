/*
 * A mutable bean that Jackson fills through its setters and reads through its getters; no field
 * has a default, so any property missing from the stored document stays null.
 */
package com.telbetix.kokos.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Data saved by a user for a service method, as stored in the SaveData collection. The
 * collection's own fields, such as _id, are not part of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveData {

    /**
     * Name, service, method, context, type and username are free strings, stored and returned
     * exactly as given with no trimming or checks.
     */
    private String name;
    private String service;
    private String method;
    private String context;
    private String type;
    private String username;
    /**
     * getData and setData pass the map itself rather than a copy, so a caller that changes the
     * returned map changes this object too.
     */
    private Map<String, String> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
