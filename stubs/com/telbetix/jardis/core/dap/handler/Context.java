// Stand-in for the Jardis server framework (LSP/DAP over TCP): what a DAP handler can do with its
// connection. Both members may be used from any thread.
package com.telbetix.jardis.core.dap.handler;

import com.telbetix.jardis.core.dap.model.Event;

import java.io.IOException;
import java.util.Map;

public interface Context {

    void sendEvent(Event event) throws IOException;

    /**
     * Attributes that live as long as the connection.
     */
    Map<String, Object> getRequestAttributes();
}
