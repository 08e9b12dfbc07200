/*
 * Holds a message text with a gravity and a mode, each taken from a nested enum whose fromString
 * parses names with a fallback.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.Arrays;

public class TelbetixMessage {

    /**
     * Setters take values as given, so gravity and mode stay null unless set; the fallbacks apply
     * only through fromString.
     */
    private TelbetixMessageGravity gravity;
    private String message;
    private TelbetixMessageMode mode;


    public enum TelbetixMessageGravity {
        INFO, ERROR, WARNING;

        /**
         * Exact, case-sensitive match on the constant name; "error" or null gives INFO, not ERROR.
         */
        public static TelbetixMessageGravity fromString(String gravity) {
            return Arrays.stream(TelbetixMessageGravity.values()).filter((v) -> {
                return v.toString().equals(gravity);
            }).findAny().orElse(INFO);
        }


    }

    public enum TelbetixMessageMode {
        TN,
        PM,
        PN,
        HH;

        /**
         * Same rule as gravity, but anything other than TN, PM, PN or HH yields PM.
         */
        public static TelbetixMessageMode fromString(String mode) {
            return Arrays.stream(TelbetixMessageMode.values()).filter((v) -> {
                return v.toString().equals(mode);
            }).findAny().orElse(PM);
        }
    }

    public TelbetixMessageGravity getGravity() {
        return gravity;
    }

    public void setGravity(TelbetixMessageGravity gravity) {
        this.gravity = gravity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TelbetixMessageMode getMode() {
        return mode;
    }

    public void setMode(TelbetixMessageMode mode) {
        this.mode = mode;
    }
}
