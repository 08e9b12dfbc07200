/*
 * Fluent builder that fills a single TelbetixMessage through its setters, each returning the
 * builder so calls chain.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixMessage;

public class TelbetixMessageBuilder {

    private final TelbetixMessage message;

    private TelbetixMessageBuilder() {
        this.message = new TelbetixMessage();
    }

    public static TelbetixMessageBuilder builder() {
        return new TelbetixMessageBuilder();
    }

    /**
     * Returns the same instance every time, so setters called after build still change the message
     * already returned.
     */
    public TelbetixMessage build() {
        return message;
    }

    public TelbetixMessageBuilder message(String message) {
        this.message.setMessage(message);
        return this;
    }

    public TelbetixMessageBuilder gravity(TelbetixMessage.TelbetixMessageGravity gravity) {
        this.message.setGravity(gravity);
        return this;
    }

    public TelbetixMessageBuilder mode(TelbetixMessage.TelbetixMessageMode mode) {
        this.message.setMode(mode);
        return this;
    }
}
