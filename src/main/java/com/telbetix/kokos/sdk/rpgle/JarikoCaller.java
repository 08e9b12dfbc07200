/*
 * Runs RPG programs in the Jariko interpreter. When a Jardis endpoint exists, the program is
 * registered as debuggable and the load and execute steps are handed to the debug session.
 * Otherwise they run at once. createJarikoDebugeeContext builds everything a run needs: a system
 * interface with logging, a configuration with optional Redis symbol storage and reload database
 * access, a handler that sends calls to Kokos programs, options copied from the global ones, PDS
 * error handling, and an ordered list of program finders. JardisService builds its sessions with
 * the same method.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.dbnative.ConnectionConfig;
import com.telbetix.dbnative.DBNativeAccessConfig;
import com.telbetix.jardis.jariko.commons.JardisProgramFinder;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.endpoint.Jardis;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.rpgparser.execution.CallProgramHandler;
import com.telbetix.rpgparser.execution.CommandLineParms;
import com.telbetix.rpgparser.execution.CommandLineProgram;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.Options;
import com.telbetix.rpgparser.execution.ReloadConfig;
import com.telbetix.rpgparser.execution.RunnerKt;
import com.telbetix.rpgparser.interpreter.Value;
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarikoCaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoCaller.class.getName());

    public void call(String programName, Map<String, Value> entryValues, ProgramCaller programCaller, Consumer<CommandLineParms> resultConsumer) throws KokosException {
        // Resolves the program by name through the finders held by the context.
        BiFunction<JarikoDebugeeContext, String, CommandLineProgram> loadable = (jarikoDebuggeeContext, name) -> RunnerKt.getProgram(name, jarikoDebuggeeContext.getJavaSystemInterface(), jarikoDebuggeeContext.getProgramFinders());
        // Runs one call with the entry values, passes the result to the optional consumer and also
        // returns it.
        BiFunction<JarikoDebugeeContext, CommandLineProgram, CommandLineParms> executable = (jarikoDebuggeeContext, commandLineProgram) -> {
            CommandLineParms result;
            if (entryValues instanceof Map) {
                result = commandLineProgram.singleCall(entryValues, jarikoDebuggeeContext.getConfiguration());
            } else if (entryValues instanceof List) {
                result = commandLineProgram.singleCall((List<Value>) entryValues, jarikoDebuggeeContext.getConfiguration());
            } else {
                throw new IllegalArgumentException("entryValues of type " + entryValues.getClass().toString() + " is not supported");
            }
            if (resultConsumer != null) {
                resultConsumer.accept(result);
            }
            return result;
        };
        // When Jardis exists, this method does not call the two functions itself; it passes them
        // to debuggable on a fresh context.
        if (JardisService.isJardisCreated()) {
            try {
                Jardis jardis = JardisService.getInstance();
                jardis.debuggable(programName, jardisSession -> {
                    jardisSession.setPathByLanguageId(JardisService.PATH_BY_LANGUAGE_ID);
                    JarikoDebugeeContext debugeeContext = createJarikoDebugeeContext(programCaller);
                    // The user's session id serves as the job id that ties the debug session to
                    // the caller; a context without a user has none.
                    debugeeContext.setJobId(programCaller.getExecutionContext().getUser() == null ? null
                            : programCaller.getExecutionContext().getUser().getSessionId());
                    debugeeContext.debuggable(loadable, executable);
                    return debugeeContext;
                });
            } catch (Exception e) {
                // Exceptions on the debug path are wrapped in KokosException. On the direct path
                // below, unchecked exceptions propagate unwrapped.
                throw new KokosException(e);
            }
        } else {
            // Without Jardis, the program is loaded and executed on the calling thread.
            JarikoDebugeeContext jarikoContext = createJarikoDebugeeContext(programCaller);
            executable.apply(jarikoContext, loadable.apply(jarikoContext, programName));
        }
    }

    /**
     * Builds a new context for each call. Its configuration, finders and handlers are tied to this
     * caller's execution context and user.
     */
    public static JarikoDebugeeContext createJarikoDebugeeContext(ProgramCaller programCaller) {
        JavaSystemInterface systemInterface = new JavaSystemInterface();
        // Text the program displays is written to this class's log at info level.
        systemInterface.setOnDisplay((s, p) -> {
            LOGGER.info(s);
            return Unit.INSTANCE;
        });
        systemInterface.setLoggingConfiguration(KokosRpgleConfiguration.getInstance().getJarikoLogConfig());

        Configuration configuration;
        // Symbol values are stored in Redis, keyed by the user's session id, only when there is a
        // user and the symbol table is enabled. Every other case uses a default Configuration.
        if (programCaller.getExecutionContext().getUser() != null) {
            if (KokosRpgleConfiguration.getInstance().getSymbolTableConfiguration().isEnabled()) {
                RedisStorage storage = new RedisStorage(programCaller.getExecutionContext().getUser().getSessionId());
                configuration = new Configuration(storage);
            } else {
                configuration = new Configuration();
            }
        } else {
            configuration = new Configuration();
        }

        // Connection configs are looked up by the user's environment name; a missing entry gives
        // null, just as a missing user does.
        List<ConnectionConfig> reloadConnectionConfigs = programCaller.getExecutionContext().getUser() == null ? null
                : KokosRpgleConfiguration.getInstance().getReloadConnectionConfigs().get(programCaller.getExecutionContext().getUser().getEnvironment());

        // Reload access is configured only when connection configs exist for the user's
        // environment, so not for a context without a user.
        if (reloadConnectionConfigs != null) {
            ReloadConfig reloadConfig = new ReloadConfig(new DBNativeAccessConfig(reloadConnectionConfigs,
                    JarikoLoggerUtils.getInstance().getReloadLogger()),
                    fileName -> ReloadManager.loadReloadMetadata(fileName, programCaller.getExecutionContext()));

            configuration.setReloadConfig(reloadConfig);
        }

        PolyglotProgramHandler programHandler = new PolyglotProgramHandler(programCaller);
        // Programs that isKokosProgram rejects get null from this handler. Others run through
        // PolyglotProgramHandler, and checked exceptions are rethrown as RuntimeException.
        CallProgramHandler callProgramHandler = new CallProgramHandler((pgmName, si, paramsList) -> {
            try {
                if (!programCaller.isKokosProgram(pgmName)) {
                    return null;
                }

                return programHandler.handleCall(pgmName, si, paramsList);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // copy makes a new Options object that differs from the global one only in the call
        // handler. The setDebuggingInformation call below therefore changes only this call's
        // options.
        Options options = KokosRpgleConfiguration.getInstance().getJarikoOptions()
                .copy(KokosRpgleConfiguration.getInstance().getJarikoOptions().getMuteSupport(),
                        KokosRpgleConfiguration.getInstance().getJarikoOptions().getCompiledProgramsDir(),
                        KokosRpgleConfiguration.getInstance().getJarikoOptions().getMuteVerbose(),
                        KokosRpgleConfiguration.getInstance().getJarikoOptions().getToAstConfiguration(),
                        callProgramHandler,
                        KokosRpgleConfiguration.getInstance().getJarikoOptions().getDumpSourceOnExecutionError(),
                        KokosRpgleConfiguration.getInstance().getJarikoOptions().getDebuggingInformation());

        // Debugging information is kept only for environments flagged as develop.
        if (!programCaller.getExecutionContext().getEnv().getDevelop()) {
            options.setDebuggingInformation(false);
        }
        configuration.setOptions(options);

        JarikoLoggerUtils jarikoLoggerUtils = JarikoLoggerUtils.getInstance();
        // Jariko log messages go to the logger named "jariko.<channel>" at debug level, with
        // surrounding whitespace trimmed.
        configuration.getJarikoCallback().setLogInfo((channel, message) -> {
            jarikoLoggerUtils.getJarikoLoggerByChannel(channel).debug(message.trim());
            return Unit.INSTANCE;
        });

        // Installs the handler that writes error details into the calling program's status fields.
        KokosPDSMgr.managePDS(configuration.getJarikoCallback());

        CompiledProgramFinder compiledProgramFinder = new CompiledProgramFinder(programCaller.getExecutionContext().getEnv());
        ProgramFinder programFinder = new ProgramFinder(programCaller.getExecutionContext().getEnv());
        List<RpgProgramFinder> finders = new ArrayList<>();
        // With NEVER, programs are only interpreted from source. Any other trigger tries the
        // compiled binary first and falls back to the source finder when CompiledProgramFinder
        // returns null.
        switch (KokosRpgleConfiguration.getInstance().getCompilationTrigger()) {
            case NEVER:
                LOGGER.debug("jariko.singleCall (compilationTrigger=" + KokosRpgleConfiguration.getInstance().getCompilationTrigger() + ")");
                finders.add(programFinder);
                break;
            default:
                LOGGER.debug("jariko.singleCall (compilationTrigger=" + KokosRpgleConfiguration.getInstance().getCompilationTrigger() + ")");
                finders.addAll(Arrays.asList(compiledProgramFinder,
                        programFinder));
                break;
        }

        // Under Jardis, each library that has a JASRC folder also gets a JardisProgramFinder,
        // added after the finders above.
        if (JardisService.isJardisCreated()) {
            programCaller.getExecutionContext().getEnv().getLibraries().values().forEach(lib -> {
                Path rpgPath = lib.getPath().resolve("JASRC");
                if (Files.exists(rpgPath)) {
                    finders.add(new JardisProgramFinder(rpgPath));
                }
            });
        }
        // The same list goes to both the system interface and the context, and loadable resolves
        // programs through the context's copy.
        systemInterface.getRpgSystem().addProgramFinders(finders);
        return new JarikoDebugeeContext(configuration, systemInterface, finders);
    }

}
