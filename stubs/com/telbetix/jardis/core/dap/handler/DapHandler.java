// Stand-in for the Jardis server framework (LSP/DAP over TCP): the handler of one DAP connection.
// The server calls init, answers "initialize", calls startJardisSession with the session of the
// first "launch" or "attach" before handing it on, sends the "initialized" event after answering
// it, and calls cleanup when the connection ends. Each request "xyz" goes to the method "onXyz"
// (letter case aside).
package com.telbetix.jardis.core.dap.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.Message;
import com.telbetix.jardis.core.dap.model.AttachRequestArguments;
import com.telbetix.jardis.core.dap.model.AttachResponse;
import com.telbetix.jardis.core.dap.model.BreakpointLocationsArguments;
import com.telbetix.jardis.core.dap.model.BreakpointLocationsResponse;
import com.telbetix.jardis.core.dap.model.ConfigurationDoneArguments;
import com.telbetix.jardis.core.dap.model.ConfigurationDoneResponse;
import com.telbetix.jardis.core.dap.model.ContinueArguments;
import com.telbetix.jardis.core.dap.model.ContinueResponse;
import com.telbetix.jardis.core.dap.model.DisconnectArguments;
import com.telbetix.jardis.core.dap.model.DisconnectResponse;
import com.telbetix.jardis.core.dap.model.EvaluateArguments;
import com.telbetix.jardis.core.dap.model.EvaluateResponse;
import com.telbetix.jardis.core.dap.model.InitializeRequestArguments;
import com.telbetix.jardis.core.dap.model.InitializeResponse;
import com.telbetix.jardis.core.dap.model.LaunchRequestArguments;
import com.telbetix.jardis.core.dap.model.LaunchResponse;
import com.telbetix.jardis.core.dap.model.NextArguments;
import com.telbetix.jardis.core.dap.model.NextResponse;
import com.telbetix.jardis.core.dap.model.ScopesArguments;
import com.telbetix.jardis.core.dap.model.ScopesResponse;
import com.telbetix.jardis.core.dap.model.SetBreakpointsArguments;
import com.telbetix.jardis.core.dap.model.SetBreakpointsResponse;
import com.telbetix.jardis.core.dap.model.SetVariableArguments;
import com.telbetix.jardis.core.dap.model.SetVariableResponse;
import com.telbetix.jardis.core.dap.model.StackTraceArguments;
import com.telbetix.jardis.core.dap.model.StackTraceResponse;
import com.telbetix.jardis.core.dap.model.StepInArguments;
import com.telbetix.jardis.core.dap.model.StepInResponse;
import com.telbetix.jardis.core.dap.model.ThreadsResponse;
import com.telbetix.jardis.core.dap.model.VariablesArguments;
import com.telbetix.jardis.core.dap.model.VariablesResponse;

public interface DapHandler {

    void init(Context context);

    void startJardisSession(JardisSession jardisSession);

    InitializeResponse onInitialize(InitializeRequestArguments arguments);

    /**
     * Offered by the embedding program; true when this handler took the message.
     */
    boolean consume(Message message);

    AttachResponse onAttach(AttachRequestArguments arguments);

    LaunchResponse onLaunch(LaunchRequestArguments arguments);

    BreakpointLocationsResponse onBreakpointLocations(BreakpointLocationsArguments arguments);

    SetBreakpointsResponse onSetBreakpoints(SetBreakpointsArguments arguments);

    ConfigurationDoneResponse onConfigurationDone(ConfigurationDoneArguments arguments);

    ThreadsResponse onThreads();

    StackTraceResponse onStacktrace(StackTraceArguments arguments);

    EvaluateResponse onEvaluate(EvaluateArguments arguments);

    DisconnectResponse onDisconnect(DisconnectArguments arguments);

    NextResponse onNext(NextArguments arguments);

    StepInResponse onStepIn(StepInArguments arguments);

    ContinueResponse onContinue(ContinueArguments arguments);

    ScopesResponse onScopes(ScopesArguments arguments);

    VariablesResponse onVariables(VariablesArguments arguments);

    SetVariableResponse onSetVariable(SetVariableArguments arguments);

    void cleanup();
}
