/*
 * Runs an RPG program through a fresh JarikoCaller and returns a new ordered map holding the named
 * parameters reported to its result callback.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.rpgle.JarikoCaller;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class RpgleProgramCaller {

    private final ProgramCaller programCaller;

    public RpgleProgramCaller(ProgramCaller programCaller) {
        this.programCaller = programCaller;
    }

    public LinkedHashMap<String, Value> dispatch(String programName, LinkedHashMap<String, Value> programParams) throws KokosException {
        LinkedHashMap<String, Value> outputParams = new LinkedHashMap<>();
        JarikoCaller rpgleCaller = new JarikoCaller();
        rpgleCaller.call(programName, programParams, programCaller, result -> {
            // A name reported twice keeps its last value, and if the callback has not run by the
            // time call returns, the map comes back empty.
            for ( Map.Entry<String, Value> mapEntry: result.getNamedParams().entrySet() ) {
                outputParams.put(mapEntry.getKey(), mapEntry.getValue());
            }
        });
        return outputParams;
    }
}
