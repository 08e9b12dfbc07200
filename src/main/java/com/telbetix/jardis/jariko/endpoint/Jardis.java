package com.telbetix.jardis.jariko.endpoint;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.dap.handler.DapHandler;
import com.telbetix.jardis.endpoint.JardisServer;
import com.telbetix.jardis.jariko.commons.JarikoLanguageConfig;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.handler.JarikoDapHandler;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.dap.model.AttachableProgram;
import com.telbetix.jardis.jariko.lsp.handler.JarikoLspHandler;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The Jariko endpoint of a Jardis server: each editor connection gets a Jariko LSP or DAP handler,
 * and the programs the micro executor runs pass through {@link #debuggable}.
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
        jardisServer.setHandlerFactories(context -> {
            JarikoUtils.setJarikoLanguageConfig(context, jarikoLanguageConfig);
            return new JarikoLspHandler();
        }, context -> {
            JarikoUtils.setJarikoLanguageConfig(context, jarikoLanguageConfig);
            return new JarikoDapHandler();
        });
    }

    public void start() throws Exception {
        jardisServer.start();
    }

    public void shutdown() {
        jardisServer.stop();
    }

    /**
     * Offers the program to the debuggers attached to the server; when none takes it, runs it
     * with the context the supplier builds. Returns when the program has ended.
     */
    public void debuggable(String programName, Function<JardisSession, JarikoDebugeeContext> contextSupplier) {
        AttachableProgram attachableProgram = new AttachableProgram(programName, contextSupplier);
        for (DapHandler dapHandler : jardisServer.getDapHandlers()) {
            if (dapHandler.consume(attachableProgram)) {
                return;
            }
        }
        JarikoDebugeeContext context = contextSupplier.apply(new JardisSession());
        context.getExecutable().apply(context, context.getLoadable().apply(context, programName));
    }
}
