/*
 * Jackson-mapped copy of an ExecutionContext, bundling the user, the environment and a token as
 * nested DTOs.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.ExecutionContext;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecutionContextDTO {

    @JsonProperty("user")
    private KokosUserDTO user = new KokosUserDTO();

    @JsonProperty("env")
    private EnvironmentDTO env = new EnvironmentDTO();

    @JsonProperty("token")
    private String token = "";

    /**
     * Used when reading JSON; fields start as an empty user, an empty environment and an empty
     * token.
     */
    public ExecutionContextDTO() {
    }

    /**
     * Converts user and env through their DTO constructors and copies the token as is, so a null
     * token replaces the empty default.
     */
    public ExecutionContextDTO(ExecutionContext context) {
        this.user = new KokosUserDTO(context.getUser());
        this.env = new EnvironmentDTO(context.getEnv());
        this.token = context.getToken();
    }

    public KokosUserDTO getUser() {
        return user;
    }

    public void setUser(KokosUserDTO user) {
        this.user = user;
    }

    public EnvironmentDTO getEnv() {
        return env;
    }

    public void setEnv(EnvironmentDTO env) {
        this.env = env;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
