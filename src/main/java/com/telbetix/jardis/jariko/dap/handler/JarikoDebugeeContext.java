/*
 * Carries what a debuggee needs to load and run an RPG program: the interpreter configuration, the
 * system interface, the program finders and a source path supplier, plus the job id the handler
 * matches against attach requests. Loading and running go through createCommandLineProgram and
 * execute. They use default runner calls unless debuggable has installed custom hooks, which
 * receive this context as their first argument.
 */
package com.telbetix.jardis.jariko.dap.handler;

import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.rpgparser.execution.CommandLineParms;
import com.telbetix.rpgparser.execution.CommandLineProgram;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.RunnerKt;
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public class JarikoDebugeeContext {
    private final Configuration configuration;
    private final JavaSystemInterface javaSystemInterface;
    private final List<RpgProgramFinder> programFinders;
    private final Function<String, Path> sourcePathSupplier;
    /**
     * Optional hooks; while null, createCommandLineProgram and execute use their defaults.
     */
    private BiFunction<JarikoDebugeeContext, String, CommandLineProgram> loadable;
    private BiFunction<JarikoDebugeeContext, CommandLineProgram, CommandLineParms> executable;
    private String jobId;

    public JarikoDebugeeContext(Configuration jarikoConfiguration,
                                JavaSystemInterface javaSystemInterface,
                                List<RpgProgramFinder> programFinders,
                                Function<String, Path> sourcePathSupplier) {
        configuration = jarikoConfiguration;
        this.javaSystemInterface = javaSystemInterface;
        this.programFinders = programFinders;
        this.sourcePathSupplier = sourcePathSupplier;
    }


    public JarikoDebugeeContext(Configuration jarikoConfiguration,
                                JavaSystemInterface javaSystemInterface,
                                List<RpgProgramFinder> programFinders) {
        configuration = jarikoConfiguration;
        this.javaSystemInterface = javaSystemInterface;
        this.programFinders = programFinders;
        // The supplier reads the finders through a method reference on this object, so it works
        // from the list passed to this constructor.
        this.sourcePathSupplier = JarikoUtils.sourcePathSupplier(this::getProgramFinders);
    }

    /**
     * The hooks take effect only for loads and runs after this call; passing null for either
     * restores its default.
     */
    public void debuggable(BiFunction<JarikoDebugeeContext, String, CommandLineProgram> loadable,
                           BiFunction<JarikoDebugeeContext, CommandLineProgram, CommandLineParms> executable) {
        this.loadable = loadable;
        this.executable = executable;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public JavaSystemInterface getJavaSystemInterface() {
        return javaSystemInterface;
    }

    public List<RpgProgramFinder> getProgramFinders() {
        return programFinders;
    }

    public Function<String, Path> getSourcePathSupplier() {
        return sourcePathSupplier;
    }

    public BiFunction<JarikoDebugeeContext, String, CommandLineProgram> getLoadable() {
        return loadable;
    }

    public BiFunction<JarikoDebugeeContext, CommandLineProgram, CommandLineParms> getExecutable() {
        return executable;
    }

    public String getJobId() {
        // Null is reported as the empty string; JarikoDapHandler.consume compares this value with
        // the attached job id.
        return jobId == null? "" : jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    CommandLineProgram createCommandLineProgram(String name) {
        if(this.loadable == null) {
            // Without a loadable hook the runner looks the program up by name through the
            // configured finders.
            return RunnerKt.getProgram(name, this.javaSystemInterface, this.programFinders);
        } else {
            return this.loadable.apply(this, name);
        }
    }

    CommandLineParms execute(CommandLineProgram commandLineProgram) {
        if(this.executable == null) {
            // The default run passes a single empty-string parameter together with this context's
            // configuration.
            return commandLineProgram.singleCall(Collections.singletonList(""),
                    this.configuration);
        } else {
            return this.executable.apply(this, commandLineProgram);
        }
    }
}
