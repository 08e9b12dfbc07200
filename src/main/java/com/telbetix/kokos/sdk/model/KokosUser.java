/*
 * Holds four strings that start empty rather than null; the no-argument constructor keeps those
 * defaults and the other constructor copies them from a KokosUserDTO.
 */
package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.model.dto.KokosUserDTO;

/**
 * The user of a request. environment is the name of a configured environment and sessionId keys
 * what the session keeps in Redis.
 */
public class KokosUser {

    /**
     * The empty defaults let code built on the no-argument constructor compare or concatenate
     * these values without null checks.
     */
    private String username = "";
    private String sessionId = "";
    private String environment = "";
    private String device = "";

    public KokosUser() {
    }

    /**
     * Copies the DTO's values as they are, so a null in the DTO replaces the empty default; a null
     * userDTO throws NullPointerException on the first getter call.
     */
    public KokosUser(KokosUserDTO userDTO) {
        this.username = userDTO.getUsername();
        this.sessionId = userDTO.getSessionId();
        this.environment = userDTO.getEnvironment();
        this.device = userDTO.getDevice();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
