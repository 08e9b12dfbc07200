package com.telbetix.kokos.sdk.util;

public class ExceptionUtils {

    /**
     * The deepest cause of t, or t itself when it has none. Never null, so callers can read its
     * message: a null t gives an exception without message.
     */
    public static Throwable getRootCause(Throwable t) {
        if (t == null) {
            return new Exception();
        }
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
