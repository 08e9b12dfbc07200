// Stand-in for the Jardis server framework (LSP/DAP over TCP): a failed request; the server answers
// it as a JSON-RPC error with the cause's message.
package com.telbetix.jardis.core.lsp.handler;

public class HandlingRequestError extends Exception {

    public HandlingRequestError(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
