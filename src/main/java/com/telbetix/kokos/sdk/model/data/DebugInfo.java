/*
 * Mutable bean of two timestamps kept as strings and a duration in milliseconds; nothing here
 * derives the duration from the timestamps or checks their format.
 */
package com.telbetix.kokos.sdk.model.data;

/**
 * Timing of one data structure output, written at its end.
 */
public class DebugInfo {

    private String initialTimestamp;
    private String finalTimestamp;
    /**
     * Starts at 0 until set; the underscore in the name carries into its getter and setter names.
     */
    private long executionTime_ms;

    public String getInitialTimestamp() {
        return initialTimestamp;
    }

    public void setInitialTimestamp(String initialTimestamp) {
        this.initialTimestamp = initialTimestamp;
    }

    public String getFinalTimestamp() {
        return finalTimestamp;
    }

    public void setFinalTimestamp(String finalTimestamp) {
        this.finalTimestamp = finalTimestamp;
    }

    public long getExecutionTime_ms() {
        return executionTime_ms;
    }

    public void setExecutionTime_ms(long executionTime_ms) {
        this.executionTime_ms = executionTime_ms;
    }
}
