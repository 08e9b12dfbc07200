/*
 * Carries a user's username, session id, environment and device as JSON strings. They are either
 * copied from a KokosUser or read from JSON, where unknown keys are skipped and missing keys keep
 * their empty defaults.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.KokosUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KokosUserDTO {

    /**
     * Each field starts as empty text, so a JSON body lacking a key still leaves a non-null value.
     */
    @JsonProperty("username")
    private String username = "";

    @JsonProperty("sessionId")
    private String sessionId = "";

    @JsonProperty("environment")
    private String environment = "";

    @JsonProperty("device")
    private String device = "";

    public KokosUserDTO() {
    }

    /**
     * Copies the four values exactly as the user's getters return them, so a null from a getter
     * replaces the empty default.
     */
    public KokosUserDTO(KokosUser user) {
        this.username = user.getUsername();
        this.sessionId = user.getSessionId();
        this.environment = user.getEnvironment();
        this.device = user.getDevice();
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
