/*
 * Base class for Java programs that ProgramCaller invokes by name. ProgramCaller.call reaches them
 * through execute(params, ProgramCaller), which stores the caller and then runs the subclass's
 * execute with the caller's execution context. All the helper methods forward to that stored
 * caller, so they work only after that entry point has run.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.rpgparser.interpreter.Value;

import java.io.OutputStream;
import java.util.LinkedHashMap;

/**
 * In order to call Kokos programs directly from Kokos you have to extend {@link KokosProgram}
 *
 * @see ProgramCaller
 *
 */
public abstract class KokosProgram {

    private ProgramCaller programCaller;

    /**
     * ProgramCaller makes this call again on a cached instance for every later call with the same
     * name, so the stored caller is rebound each time.
     */
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ProgramCaller programCaller) throws Exception {
        this.programCaller = programCaller;

        return execute(params, programCaller.getExecutionContext());
    }

    public abstract LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception;

    public Fun getFun() {
        return programCaller.getFun();
    }

    public OutputStream getOut() {
        return programCaller.getOut();
    }

    public TelbetixDataStructurePrinter getTelbetixDataStructurePrinter() {
        return programCaller.getTelbetixDataStructurePrinter();
    }

    public LinkedHashMap<String, Value> callProgram(String programName, LinkedHashMap<String, Value> programParams) throws Exception {
        return programCaller.call(programName, programParams);
    }

    public RpgProgramHelper getRpgProgramHelper(String programName) {
        return programCaller.getRpgProgramHelper(programName);
    }
}
