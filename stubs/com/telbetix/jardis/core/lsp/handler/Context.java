// Stand-in for the Jardis server framework (LSP/DAP over TCP): what an LSP handler can do with its
// connection.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.lsp.model.LogMessageParams;
import com.telbetix.jardis.core.lsp.model.ResponseMessage;
import com.telbetix.jardis.core.lsp.model.ShowMessageParams;

import java.io.IOException;
import java.util.function.Consumer;

public interface Context {

    /**
     * Attributes of the connection; a null value is kept as null.
     */
    Object getAttribute(String name);

    void putAttribute(String name, Object value);

    /**
     * The next id of the requests this side sends.
     */
    int nextId();

    /**
     * Sends a request to the client; onResponse gets the client's answer on the connection's
     * thread.
     */
    void sendRequestMessage(String method, Object params, Consumer<ResponseMessage> onResponse) throws IOException;

    void sendNotification(String method, Object params) throws IOException;

    void sendWindowShowMessage(ShowMessageParams params) throws IOException;

    void sendLogMessage(LogMessageParams params) throws IOException;
}
