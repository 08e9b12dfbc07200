// Stand-in for the Jardis server framework (LSP/DAP over TCP): the capabilities every Jardis
// debugger has.
package com.telbetix.jardis.core.dap.handler;

import com.telbetix.jardis.core.dap.model.InitializeRequestArguments;
import com.telbetix.jardis.core.dap.model.InitializeResponse;

public class DapHandlersUtils {

    public static InitializeResponse createInitializeResponse(InitializeRequestArguments arguments, Context context) {
        InitializeResponse response = new InitializeResponse();
        response.getBody().put("supportsConfigurationDoneRequest", true);
        response.getBody().put("supportsSetVariable", true);
        response.getBody().put("supportsEvaluateForHovers", true);
        return response;
    }
}
