package com.telbetix.jardis.jariko.commons;

import com.telbetix.jardis.core.JardisSession;

import java.util.function.Function;

/**
 * Callbacks the embedding program runs when an editor session starts; by default they do nothing.
 */
public class JardisCallbackHandlers {

    private Function<JardisSession, ?> onStartLspSession = session -> null;
    private Function<JardisSession, ?> onStartDapSession = session -> null;

    public Function<JardisSession, ?> getOnStartLspSession() {
        return onStartLspSession;
    }

    public Function<JardisSession, ?> getOnStartDapSession() {
        return onStartDapSession;
    }
}
