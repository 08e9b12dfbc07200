/*
 * Resolves a program name to a Java KokosProgram subclass in a configurable package or, when no
 * such class exists, to an RPG program run through RpgleProgramCaller. It also carries the
 * per-call state those programs read: the Fun, the execution context, the output stream and one
 * shared data-structure printer. Java program instances are created once per name and reused from
 * programSessionCache for the life of this object. The RPG system interface is created lazily when
 * a helper is first requested.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.JarikoCaller;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.rpgparser.interpreter.SystemInterface;
import com.telbetix.rpgparser.interpreter.Value;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * In order to call Kokos programs from JSdScp runtime by specific methods you can use {@link ProgramCaller}.
 * The {@link ProgramCaller} object is passed as input parameter by {@link ServiceCaller} and it is reflected in {@link KokosService} code.
 *
 * @see KokosService
 *
 */
public class ProgramCaller {
    public static final String DEFAULT_PROGRAM_PACKAGE = "com.telbetix.kokos.program";

    private String programPackage = DEFAULT_PROGRAM_PACKAGE;
    /**
     * The key is the program name exactly as passed, not the resolved class name, so the cache is
     * not cleared when changeProgramPackage is called.
     */
    private final Map<String, KokosProgram> programSessionCache = new HashMap<>();
    private final TelbetixDataStructurePrinter printer = new TelbetixDataStructurePrinter();
    private SystemInterface systemInterface;
    private Fun fun;
    private final ExecutionContext context;
    private final OutputStream out;

    public ProgramCaller(Fun fun, ExecutionContext context, OutputStream out, SystemInterface systemInterface) {
        this.systemInterface = systemInterface;
        this.fun = fun;
        this.context = context;
        this.out = out;
    }

    public ProgramCaller(Fun fun, ExecutionContext context, OutputStream out) {
        // Without a supplied interface, getRpgProgramHelper builds one on first use.
        this.systemInterface = null;
        this.fun = fun;
        this.context = context;
        this.out = out;
    }

    public LinkedHashMap<String, Value> call(String programName, LinkedHashMap<String, Value> programParams) throws Exception {
        try {
            if (programSessionCache.containsKey(programName)) {
                KokosProgram instance = programSessionCache.get(programName);

                return instance.execute(programParams, this);
            }
            Class<KokosProgram> program = (Class<KokosProgram>) Class.forName(programPackage + "." + programName.replace("\u00a3", "ua3"));
            Method method = program.getMethod("execute", LinkedHashMap.class, ProgramCaller.class);

            KokosProgram instance = program.getDeclaredConstructor().newInstance();
            // The instance is cached before execute runs, so a program whose first run fails is
            // still reused for the next call with the same name.
            programSessionCache.put(programName, instance);

            return (LinkedHashMap<String, Value>) method.invoke(instance, programParams, this);
        } catch (ClassNotFoundException e) {
            RpgleProgramCaller caller = new RpgleProgramCaller(this);
            return caller.dispatch(programName, programParams);
        }
    }

    /**
     * Uses the same package and name mapping as call, so true here means call will take the Java
     * path for this name.
     */
    public boolean isKokosProgram(String programName) {
        try {
            Class.forName(programPackage + "." + programName.replace("\u00a3", "ua3"));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public RpgProgramHelper getRpgProgramHelper(String programName) {
        // The interface built here is kept in the field, so later helpers share it.
        if (systemInterface == null) {
            systemInterface = JarikoCaller.createJarikoDebugeeContext(this).getJavaSystemInterface();
        }
        return new RpgProgramHelper(systemInterface, programName);
    }

    public Fun getFun() {
        return fun;
    }

    public void setFun(Fun fun) {
        this.fun = fun;
    }

    public ExecutionContext getExecutionContext() {
        return context;
    }

    public OutputStream getOut() {
        return out;
    }

    public void changeProgramPackage(String programPackage) {
        this.programPackage = programPackage;
    }

    public TelbetixDataStructurePrinter getTelbetixDataStructurePrinter() {
        return printer;
    }
}
