package com.telbetix.jardis.jariko.endpoint;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.endpoint.JardisServer;
import com.telbetix.jardis.jariko.commons.JarikoLanguageConfig;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The Jariko endpoint of a Jardis server: editors connect to the server, and the programs the
 * micro executor runs pass through {@link #debuggable}.
 */
public class Jardis {

    private final JardisServer jardisServer;
    private final JarikoLanguageConfig jarikoLanguageConfig;

    public Jardis(JardisServer jardisServer,
                  Function<JardisSession, JarikoDebugeeContext> launchedProgramContextFactory,
                  Object reserved,
                  Consumer<JarikoLanguageConfig> configCustomizer) {
        this.jardisServer = jardisServer;
        this.jarikoLanguageConfig = new JarikoLanguageConfig(launchedProgramContextFactory);
        if (configCustomizer != null) {
            configCustomizer.accept(jarikoLanguageConfig);
        }
    }

    public void start() throws Exception {
        throw new UnsupportedOperationException("The Jardis server is not available yet");
    }

    public void shutdown() {
    }

    /**
     * Runs the program with the context the supplier builds for its session.
     */
    public void debuggable(String programName, Function<JardisSession, JarikoDebugeeContext> contextSupplier) {
        JarikoDebugeeContext context = contextSupplier.apply(new JardisSession());
        context.getExecutable().apply(context, context.getLoadable().apply(context, programName));
    }

    public JarikoLanguageConfig getJarikoLanguageConfig() {
        return jarikoLanguageConfig;
    }

    public JardisServer getJardisServer() {
        return jardisServer;
    }
}
