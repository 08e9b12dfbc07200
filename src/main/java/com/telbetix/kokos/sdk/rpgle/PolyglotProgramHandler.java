/*
 * Hands a Jariko program call to ProgramCaller with parameters by name. The returned values come
 * back as an unmodifiable list in the map's iteration order.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.rpgparser.interpreter.SystemInterface;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.List;

public class PolyglotProgramHandler {

    private final ProgramCaller caller;

    public PolyglotProgramHandler(ProgramCaller programCaller) {
        caller = programCaller;
    }

    public List<Value> handleCall(String programName, SystemInterface si, LinkedHashMap<String, Value> paramsList) throws Exception {
        // List.copyOf throws if any returned value is null.
        return List.copyOf(caller.call(programName, paramsList).values());
    }

}
