/*
 * Checked exception, so callers must catch or declare it; the constructors take a message, a
 * cause, or both.
 */
package com.telbetix.kokos.sdk.model;

public class KokosException extends Exception {

    public KokosException(String message) {
        super(message);
    }

    public KokosException(Throwable cause) {
        super(cause);
    }

    public KokosException(String message, Throwable cause) {
        super(message, cause);
    }
}
