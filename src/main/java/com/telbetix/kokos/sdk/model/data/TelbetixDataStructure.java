/*
 * Abstract base for the data structures: it carries the message list and debug info shared by
 * every subclass, leaves getType to each subclass, and turns the whole runtime object, subclass
 * fields included, into JSON bytes with Jackson.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.model.KokosException;

import java.util.List;

public abstract class TelbetixDataStructure {

    private List<TelbetixMessage> messages;
    private DebugInfo debugInfo;

    public abstract String getType();

    public List<TelbetixMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TelbetixMessage> messages) {
        this.messages = messages;
    }

    public byte[] toBytes() throws KokosException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Null fields, such as unset messages or debugInfo, are left out of the JSON rather
            // than written as null.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Jackson writes the bytes as UTF-8, whatever the JVM default charset.
            return mapper.writeValueAsBytes(this);
        } catch (JsonProcessingException e) {
            // Jackson failures are rethrown as KokosException with the cause kept.
            throw new KokosException("Unable to convert data structure to json", e);
        }
    }

    public DebugInfo getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }
}
