// Stand-in for the Jardis server framework (LSP/DAP over TCP): what a client connection says about
// its user and environment.
package com.telbetix.jardis.core;

import java.util.function.Function;

public class JardisSession {

    private String user = "";
    private String env = "";
    private Function<JardisConsts.LanguageId, String> pathByLanguageId;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public Function<JardisConsts.LanguageId, String> getPathByLanguageId() {
        return pathByLanguageId;
    }

    public void setPathByLanguageId(Function<JardisConsts.LanguageId, String> pathByLanguageId) {
        this.pathByLanguageId = pathByLanguageId;
    }
}
