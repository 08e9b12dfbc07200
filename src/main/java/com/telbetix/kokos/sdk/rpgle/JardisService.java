/*
 * Keeps one process-wide Jardis debug endpoint, created on the first getInstance call from the
 * static port and shutdown settings. For every debug session it builds a JarikoDebugeeContext for
 * the session's user and environment. setJardisConfiguration only matters if it is called before
 * that first getInstance, because later calls return the existing instance. JarikoCaller checks
 * isJardisCreated to decide whether a program runs under the debugger.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.jardis.core.JardisConsts;
import com.telbetix.jardis.endpoint.JardisServer;
import com.telbetix.jardis.endpoint.JardisServerConfiguration;
import com.telbetix.jardis.jariko.commons.JardisCallbackHandlers;
import com.telbetix.jardis.jariko.endpoint.Jardis;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosUser;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.variable.VariableManager;

import java.nio.file.Paths;
import java.util.Objects;
import java.util.function.Function;

public class JardisService {

    /**
     * These defaults apply unless setJardisConfiguration changes them before the instance is
     * created.
     */
    private static int port = 9091;
    private static int shutdownPort = 9092;
    private static String shutdownPassword = "";

    private static Jardis jardis;

    /*
     * JardisService is responsible for creating the Jardis instance.
     */

    static final Function<JardisConsts.LanguageId, String> PATH_BY_LANGUAGE_ID = languageId -> {
        // Maps a language to the source folder inside each library. Only RPG is supported and any
        // other language throws. JarikoCaller uses the same function for its debuggable sessions.
        if (languageId == JardisConsts.LanguageId.RPG) {
            return "JASRC";
        } else {
            throw new IllegalArgumentException(languageId + " not supported yet");
        }
    };

    public static Jardis getInstance(JardisCallbackHandlers jardisCallbackHandlers) throws Exception {
        // The server is built only on the first call, so handlers passed to later calls are
        // ignored.
        if (jardis == null) {
            JardisServerConfiguration jardisServerConfiguration = new JardisServerConfiguration();
            jardisServerConfiguration.setPort(port);
            jardisServerConfiguration.setShutdownPort(shutdownPort);
            jardisServerConfiguration.setShutdownPassword(shutdownPassword);

            JardisServer jardisServer = new JardisServer(jardisServerConfiguration);

            // Runs once for each debug session and turns the session's user and environment names
            // into an execution context.
            jardis = new Jardis(jardisServer, jardisSession -> {
                jardisSession.setPathByLanguageId(PATH_BY_LANGUAGE_ID);
                KokosUser kokosUser = new KokosUser();
                kokosUser.setUsername(jardisSession.getUser());
                // A blank environment name is stored on the user as null.
                kokosUser.setEnvironment(jardisSession.getEnv().isBlank() ? null :
                        jardisSession.getEnv());
                
                // An unknown environment name stops the session with a NullPointerException that
                // carries this message.
                Environment configuredEnv = Objects.requireNonNull(KokosRpgleConfiguration.getInstance().getEnvironments().get(jardisSession.getEnv()),
                		"Environment: " + jardisSession.getEnv() +" does not exist, change Jardis: Env property in in your vscode jardis configuration settings and restart vscode");
                // Runtime variables in each library path are resolved for this session's user, on a
                // copy of the environment, so the configured one keeps them for the next session.
                Environment env = new Environment(new EnvironmentDTO(configuredEnv));
                env.setDataSources(configuredEnv.getDataSources());
                env.getLibraries().values().forEach(lib -> {
                lib.setPath(Paths.get(VariableManager.resolveRuntimeVariables(lib.getPath().toString(), kokosUser)));
                });

                ExecutionContext context = new ExecutionContext();
                context.setUser(kokosUser);
                context.setEnv(env);
                // The session's programs run with a new Fun, and output goes to standard out.
                return JarikoCaller.createJarikoDebugeeContext(new ProgramCaller(new Fun(), context, System.out, null));
            }, null, config -> {
                // Callback handlers are set only when a non-null value was given.
                if (jardisCallbackHandlers != null)
                    config.setJardisCallbackHandlers(jardisCallbackHandlers);
            });
        }
        return jardis;
    }

    public static Jardis getInstance() throws Exception {
        return getInstance(null);
    }

    public static void shutdown() {
        // The field is not cleared, so isJardisCreated still returns true after shutdown.
        if (jardis != null) jardis.shutdown();
    }

    public static boolean isJardisCreated() {
        return jardis != null;
    }

    /**
     * Has no effect on an instance that already exists.
     */
    public static void setJardisConfiguration(int port, int shutdownPort, String shutdownPassword) {
        JardisService.port = port;
        JardisService.shutdownPort = shutdownPort;
        JardisService.shutdownPassword = shutdownPassword;
    }

}
