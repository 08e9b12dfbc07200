package com.telbetix.jardis.jariko.commons;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;

import java.nio.file.Path;
import java.util.function.Function;

/**
 * What the Jariko handlers of a Jardis instance share: how a session gets its program context, the
 * embedding program's callbacks, and where the files of the editor are on this machine.
 */
public class JarikoLanguageConfig {

    private final Function<JardisSession, JarikoDebugeeContext> launchedProgramContextFactory;
    private JardisCallbackHandlers jardisCallbackHandlers = new JardisCallbackHandlers();
    private Function<Path, Path> localWorkspace = Function.identity();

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

    /**
     * Maps a path the editor names to the same file on this machine; the identity when the editor
     * runs here.
     */
    public Function<Path, Path> getLocalWorkspace() {
        return localWorkspace;
    }
}
