/*
 * Pauses the calling thread for £WAITS seconds and returns the parameters unchanged.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

public class Bua3WAIT extends KokosProgram {

    /**
     * Waits for the number of seconds given in £WAITS.
     */
    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        int duration = (int) params.get("£WAITS").asInt().getValue();
        try {
            // Seconds become milliseconds in int arithmetic, so 5 sleeps 5000 ms. A negative value
            // makes Thread.sleep throw, and an interrupt is rethrown as an unchecked exception.
            Thread.sleep(duration * 1000);
            return params;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
