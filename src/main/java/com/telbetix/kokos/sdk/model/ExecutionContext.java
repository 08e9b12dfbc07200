/*
 * Bundles the user, environment and token for one execution. The no-argument constructor leaves an
 * empty user, an empty environment and an empty token, so the getters return non-null values until
 * a setter passes null. The DTO constructor converts the user and environment into model objects
 * and copies the token unchanged.
 */
package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.model.dto.ExecutionContextDTO;

public class ExecutionContext {

    private KokosUser user = new KokosUser();
    private Environment env = new Environment();
    private String token = "";

    public ExecutionContext() {
    }

    public ExecutionContext(ExecutionContextDTO ec) {
        this.user = new KokosUser(ec.getUser());
        this.env = new Environment(ec.getEnv());
        this.token = ec.getToken();
    }

    public KokosUser getUser() {
        return user;
    }

    public void setUser(KokosUser user) {
        this.user = user;
    }

    public Environment getEnv() {
        return env;
    }

    public void setEnv(Environment env) {
        this.env = env;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
