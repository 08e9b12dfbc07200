package com.telbetix.jardis.jariko.commons;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;

import java.util.function.Function;

/**
 * What the Jariko handlers of a Jardis instance share: how a session gets its program context and
 * the embedding program's callbacks.
 */
public class JarikoLanguageConfig {

    private final Function<JardisSession, JarikoDebugeeContext> launchedProgramContextFactory;
    private JardisCallbackHandlers jardisCallbackHandlers = new JardisCallbackHandlers();

    public JarikoLanguageConfig(Function<JardisSession, JarikoDebugeeContext> launchedProgramContextFactory) {
        this.launchedProgramContextFactory = launchedProgramContextFactory;
    }

    public JarikoDebugeeContext createLaunchedProgramContext(JardisSession jardisSession) {
        return launchedProgramContextFactory.apply(jardisSession);
    }

    public JardisCallbackHandlers getJardisCallbackHandlers() {
        return jardisCallbackHandlers;
    }

    public void setJardisCallbackHandlers(JardisCallbackHandlers jardisCallbackHandlers) {
        this.jardisCallbackHandlers = jardisCallbackHandlers;
    }
}
