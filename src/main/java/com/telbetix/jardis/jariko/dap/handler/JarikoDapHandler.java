/*
 * Bridges Debug Adapter Protocol requests to an RPG program that a JarikoDebuggee runs on a single
 * daemon executor thread. A program starts in one of two ways. With launch followed by
 * configurationDone (dapRun sessions), or through consume, which accepts an AttachableProgram
 * after attach and blocks its caller until the run ends. Breakpoints set by requests are kept per
 * source in a concurrent map, which the statement callback reads on the executor thread. At each
 * statement the callback uses the last step request to decide whether to stop, sends a stopped
 * event and waits on debuggeThreadLocker until next, stepIn, continue or cleanup notifies it.
 */
package com.telbetix.jardis.jariko.dap.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.Message;
import com.telbetix.jardis.core.dap.handler.Context;
import com.telbetix.jardis.core.dap.handler.DapHandler;
import com.telbetix.jardis.core.dap.handler.DapHandlersUtils;
import com.telbetix.jardis.core.dap.model.AttachRequestArguments;
import com.telbetix.jardis.core.dap.model.AttachResponse;
import com.telbetix.jardis.core.dap.model.Breakpoint;
import com.telbetix.jardis.core.dap.model.BreakpointLocationsArguments;
import com.telbetix.jardis.core.dap.model.BreakpointLocationsResponse;
import com.telbetix.jardis.core.dap.model.Category;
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
import com.telbetix.jardis.core.dap.model.OutputEvent;
import com.telbetix.jardis.core.dap.model.Scope;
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
import com.telbetix.jardis.core.dap.model.StoppedEvent;
import com.telbetix.jardis.core.dap.model.StoppedEventBody;
import com.telbetix.jardis.core.dap.model.TerminatedEvent;
import com.telbetix.jardis.core.dap.model.ThreadsResponse;
import com.telbetix.jardis.core.dap.model.Variable;
import com.telbetix.jardis.core.dap.model.VariablesArguments;
import com.telbetix.jardis.core.dap.model.VariablesResponse;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.model.AttachableProgram;
import com.telbetix.jardis.jariko.dap.model.DebuggingProgram;
import com.telbetix.jardis.jariko.dap.model.DebuggingSource;
import com.telbetix.rpgparser.parsing.facade.SourceReference;
import com.telbetix.rpgparser.parsing.facade.SourceReferenceType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JARIKO specific dap messages handling
 */
public class JarikoDapHandler implements DapHandler {

    /**
     * The context
     *
     * @see Context
     */
    private Context context;
    /**
     * The debuggee
     *
     * @see JarikoDebuggee
     */
    private JarikoDebuggee debuggee;
    /**
     * The debugging source
     *
     * @see com.telbetix.jardis.jariko.dap.model.DebuggingSource
     */
    private DebuggingSource debuggingSource;

    /**
     * A map with all the breakpoints; set by the requests and read on the executor thread
     */
    private final Map<SourceBreakpointKey, List<SourceReference>> breakpoints = new ConcurrentHashMap<>();
    /**
     * Returned for sources that have no stored breakpoints, so the statement callback never gets
     * null from the map lookup.
     */
    private static final List<SourceReference> EMPTY_BREAKPOINTS = Collections.emptyList();

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoDapHandler.class);

    /** An object uses for synchronization */
    private final Object debuggeThreadLocker = new Object();

    /** The id of the thread running the debuggee */
    private long threadId;

    /** The name of the thread running the debuggee */
    private String threadName;

    /** The executor delegated to Debuggee execution */
    private final Executor executor = Executors
            .newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NotNull Runnable r) {
                    // Runs when the executor creates its thread, so threadId and threadName keep
                    // their defaults (0 and null) until the first debuggee is submitted; onThreads
                    // and every stopped event report these values.
                    Thread t = Executors.defaultThreadFactory().newThread(r);
                    // A daemon thread does not keep the JVM alive when a program is still paused
                    // on a statement at exit.
                    t.setDaemon(true);
                    threadId = t.getId();
                    threadName = "JarikoDapHandler-" + threadId;
                    return t;
                }
            });

    /**
     * Set by startJardisSession; used to build each debuggee and, in onConfigurationDone, to check
     * the session type.
     */
    private JardisSession jardisSession;

    /**
     * Key in the context's request attributes under which step requests store the DebugAction that
     * the statement callback reads.
     */
    private static final String DEBUG_ACTION_ATTRIBUTE = "debugAction";

    /**
     * Last step command received; onNext and onStepIn both stop at the very next statement
     * reported, while onContinue stops only on a stored breakpoint.
     */
    private enum DebugAction {
        onNext,
        onStepIn,
        onContinue
    }

    /**
     * This class represents the debug state
     */
    private final AtomicReference<DebugAttachedState> debugAttachedState = new AtomicReference<>(new DebugAttachedState());

    /**
     * The class who takes care of all the debugging sources
     *
     * @see DebuggingSourcesMgr
     */
    private DebuggingSourcesMgr debuggingSourcesMgr;

    /**
     * Initialize the context.
     *
     * @param context the context
     * @see Context
     */
    @Override
    public void init(Context context) {
        LOGGER.info("Initializing context");
        LOGGER.debug("context: {}", context);
        this.context = context;
    }

    @Override
    public void startJardisSession(JardisSession jardisSession) {
        LOGGER.info("startJardisSession");
        LOGGER.debug("jardisSession: {}", jardisSession);
        // The configured start callback sees the session before validation, and the field is
        // assigned last, after both have run.
        JarikoUtils.getJarikoLanguageConfig(context).getJardisCallbackHandlers().getOnStartDapSession().apply(jardisSession);
        JarikoUtils.validateJardisSession(context, jardisSession);
        this.jardisSession = jardisSession;
    }

    /**
     * Response to "initialize" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public InitializeResponse onInitialize(InitializeRequestArguments arguments) {
        LOGGER.info("onInitialize");
        LOGGER.debug("arguments: {}", arguments);
        return DapHandlersUtils.createInitializeResponse(arguments, context);
    }

    /**
     * Consumes a [Message]
     */
    @Override
    public boolean consume(Message message) {
        LOGGER.info("consume");
        LOGGER.debug("message: {}", message);
        // Returning false reports the message as not consumed.
        if (!(message instanceof AttachableProgram)) return false;
        final AttachableProgram attachableProgram = (AttachableProgram) message;
        // The context is built from the current session before the job check because its jobId is
        // what gets compared with the one recorded by onAttach.
        JarikoDebugeeContext jarikoDebugeeContext = attachableProgram.getContextSupplier().apply(this.jardisSession);
        LOGGER.info("verifying if message can be consumed - user jobId: {}, context jobId: {}", this.debugAttachedState.get().getJobId(), jarikoDebugeeContext.getJobId());
        // An empty attached jobId accepts any program; otherwise the ids must match exactly, e.g.
        // attached "123" and program "456" gives false.
        if (!this.debugAttachedState.get().getJobId().isEmpty() && !this.debugAttachedState.get().getJobId().equals(jarikoDebugeeContext.getJobId())) {
            LOGGER.info("message {} cannot be consumed", message);
            return false;
        }
        LOGGER.info("message {} can be consumed", message);
        // Any state other than detached is switched to debugging and the program runs.
        switch (debugAttachedState.get().getAttachedState()) {
            case detached:
                return false;
            default:
                debugAttachedState.get().setAttachedState(AttachedState.debugging);
                // The monitor is taken before the run is submitted; onEnd needs the same monitor
                // to notify, so its notify cannot happen before this thread has started waiting.
                synchronized (debugAttachedState) {
                    debuggee = new JarikoDebuggee(attachableProgram.getName(), context, jardisSession, jarikoDebugeeContext, onEnd());
                    try {
                        // Installs the statement callback with stepping enabled before the
                        // debuggee is handed to the executor.
                        controlFlowProgram(false);
                        executor.execute(debuggee);
                        // Blocks the consuming thread until onEnd marks the state debugged or
                        // cleanup calls notifyAll; an interrupt is only logged, and true is still
                        // returned.
                        debugAttachedState.wait();
                    } catch (InterruptedException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
                return true;
        }
    }

    /**
     * Response to "attach" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public AttachResponse onAttach(AttachRequestArguments arguments) {
        LOGGER.info("onAttach");
        LOGGER.debug("arguments:{}", arguments);
        // Records what consume checks later: the attached state, and the jobId that filters
        // incoming programs.
        this.debugAttachedState.get().setAttachedState(AttachedState.attached);
        this.debugAttachedState.get().setJobId(arguments.getJobId());
        this.debugAttachedState.get().setName(arguments.getName());
        // Created here so that setBreakpoints requests after attach can resolve their sources.
        debuggingSourcesMgr = JarikoUtils.createDebuggingSrcMgr(context, jardisSession);
        return new AttachResponse();
    }

    /**
     * Response to "launch" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public LaunchResponse onLaunch(LaunchRequestArguments arguments) {
        LOGGER.info("onLaunch");
        LOGGER.debug("arguments: {}", arguments);
        String programName;

        // A copy path cannot be launched: no debuggee is created, so onConfigurationDone starts
        // nothing, and an stderr output event is sent instead.
        if (!JarikoUtils.isCopy(arguments.getProgram())) {
            debuggingSourcesMgr = JarikoUtils.createDebuggingSrcMgr(context, jardisSession);
            JarikoDebugeeContext jarikoDebuggeeContext = JarikoUtils.getJarikoLanguageConfig(context).createLaunchedProgramContext(jardisSession);
            programName = getProgramName(arguments.getProgram());
            debuggee = new JarikoDebuggee(programName, context, jardisSession, jarikoDebuggeeContext, onEnd());
            // A debuggee in error gets no statement callback; with noDebug the callback still
            // sends stopped events but never pauses.
            if (!debuggee.isInError()) {
                controlFlowProgram(arguments.isNoDebug());
            }
        } else {
            OutputEvent outputEvent = new OutputEvent();
            OutputEvent.Body body = new OutputEvent.Body<>();
            body.setCategory(Category.stderr);
            body.setOutput("A copy cannot be run");
            outputEvent.setBody(body);
            try {
                context.sendEvent(outputEvent);
            } catch (IOException e) {
                LOGGER.error("Cannot send event", e);
            }
        }
        return new LaunchResponse();
    }

    /**
     * Response to "breakpointLocations" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public BreakpointLocationsResponse onBreakpointLocations(BreakpointLocationsArguments arguments) {
        LOGGER.info("onBreakpointLocations");
        LOGGER.debug("arguments:{}", arguments);
        // No locations are computed; every request gets an empty response.
        return new BreakpointLocationsResponse();
    }

    /**
     * Response to "setBreakpoints" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public SetBreakpointsResponse onSetBreakpoints(SetBreakpointsArguments arguments) {
        LOGGER.info("onSetBreakpoints");
        LOGGER.debug("arguments: {}", arguments);
        SetBreakpointsResponse response = new SetBreakpointsResponse();
        // While the debuggee is in error, an empty response is returned and the stored breakpoints
        // stay unchanged.
        if (debuggee != null && debuggee.isInError()) {
            return new SetBreakpointsResponse();
        }
        // An empty list clears the breakpoints already stored for that source.
        if (arguments.getBreakpoints() != null) {
            // The source's own breakpoint list is cleared and that same list object is put in the
            // map, so this source's entry is replaced and later additions show up through both.
            DebuggingSource mDebuggingSource = debuggingSourcesMgr.getDebuggingSource(arguments.getSource());
            mDebuggingSource.getBreakpoints().clear();
            // The key type follows the source path, so it matches the SourceReferenceType that the
            // statement callback reads from each executed line.
            SourceReferenceType type = JarikoUtils.isCopy(arguments.getSource().getPath()) ?
                    SourceReferenceType.Copy : SourceReferenceType.Program;
            breakpoints.put(new SourceBreakpointKey(type, mDebuggingSource.getName()), mDebuggingSource.getBreakpoints());
            arguments.getBreakpoints().stream().map((sourceBreakpoint) -> {
                Breakpoint breakpoint = new Breakpoint();
                SourceReference sourceReference = new SourceReference(type, mDebuggingSource.getName(), sourceBreakpoint.getLine());
                breakpoint.setVerified(mDebuggingSource.canBreak(sourceReference));
                if (breakpoint.isVerified()) {
                    mDebuggingSource.getBreakpoints().add(sourceReference);
                }
                breakpoint.setLine(sourceBreakpoint.getLine());
                return breakpoint;
            }).forEachOrdered((breakpoint) -> {
                response.getBody().addBreakpoint(breakpoint);
            });
        }
        return response;
    }

    /**
     * Response to "configurationDone" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public ConfigurationDoneResponse onConfigurationDone(ConfigurationDoneArguments arguments) {
        LOGGER.info("onConfigurationDone");
        LOGGER.debug("arguments: {}", arguments);
        // In a dapRun session the debuggee starts only here, after breakpoints are set. Otherwise
        // consume starts it. A launched copy has no debuggee.
        if (jardisSession.getSessionType() == JardisSession.SessionType.dapRun && debuggee != null) {
            executor.execute(debuggee);
        }
        return new ConfigurationDoneResponse();
    }

    /**
     * Response to "threads" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public ThreadsResponse onThreads() {
        LOGGER.info("onThreads");
        // Reports one thread, the executor thread, whose id is also the one used in stopped
        // events.
        ThreadsResponse response = new ThreadsResponse();
        com.telbetix.jardis.core.dap.model.Thread t = new com.telbetix.jardis.core.dap.model.Thread();
        t.setId(threadId);
        t.setName(threadName);
        response.getBody().addThread(t);
        return response;
    }

    /**
     * Response to "stackTrace" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public StackTraceResponse onStacktrace(StackTraceArguments arguments) {
        LOGGER.info("onStacktrace");
        LOGGER.debug("arguments:{}", arguments);
        StackTraceResponse stackTraceResponse = new StackTraceResponse();
        // Frames come straight from the debuggee, so this request and the other inspection
        // requests need one created by launch or consume.
        stackTraceResponse.getBody().getStackFrames().addAll(debuggee.getStackFrames());
        return stackTraceResponse;
    }

    /**
     * Response to "evaluate" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public EvaluateResponse onEvaluate(EvaluateArguments arguments) {
        LOGGER.info("onEvaluate");
        LOGGER.debug("arguments:{}", arguments);
        // EvaluateArguments.getExpression is the name of the variable assigned to "name" property
        // in variable in variableResponse
        // See onVariables method

        DebuggingSource debuggingSource = debuggee.getDebuggingSource(arguments.getFrameId());
        // "get src", in any case, returns the whole program source only when the frame belongs to
        // a DebuggingProgram; for other sources the method falls through to null.
        if (arguments.getExpression().equalsIgnoreCase("get src")) {
            if (debuggingSource instanceof DebuggingProgram) {
                EvaluateResponse response = new EvaluateResponse();
                DebuggingProgram debuggingProgram = (DebuggingProgram) debuggingSource;
                response.getBody().setResult(debuggingProgram.getCompilationUnit().getSource());
                return response;
            }
        } else {
            // Otherwise the expression is compared case-insensitively with the variable names
            // listed for this frame id, and the first match's value is returned; no match gives
            // null.
            Optional<Variable> optionalVar = debuggingSource.getVariables().get(arguments.getFrameId())
                    .stream().filter(variable -> variable.getName().equalsIgnoreCase(arguments.getExpression())).findFirst();
            if (optionalVar.isPresent()) {
                EvaluateResponse response = new EvaluateResponse();
                response.getBody().setResult(optionalVar.get().getValue());
                return response;
            }
        }
        return null;
    }

    /**
     * Response to "disconnect" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public DisconnectResponse onDisconnect(DisconnectArguments arguments) {
        LOGGER.info("onDisconnect");
        LOGGER.debug("arguments:{}", arguments);
        // Cleanup releases any paused statement and any thread blocked in consume.
        cleanup();
        return new DisconnectResponse();
    }

    /**
     * Response to "next" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public NextResponse onNext(NextArguments arguments) {
        LOGGER.info("onNext");
        LOGGER.debug("arguments:{}", arguments);
        // The action is stored before the notify, so the resumed callback rereads it at the next
        // statement and knows whether to stop there.
        context.getRequestAttributes().put(DEBUG_ACTION_ATTRIBUTE, DebugAction.onNext);
        handleStep();
        return new NextResponse();
    }

    /**
     * Response to "stepIn" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public StepInResponse onStepIn(StepInArguments arguments) {
        LOGGER.info("onStepIn");
        LOGGER.debug("arguments:{}", arguments);
        context.getRequestAttributes().put(DEBUG_ACTION_ATTRIBUTE, DebugAction.onStepIn);
        handleStep();
        return new StepInResponse();
    }

    /**
     * Response to "continue" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public ContinueResponse onContinue(ContinueArguments arguments) {
        LOGGER.info("onContinue");
        LOGGER.debug("arguments:{}", arguments);
        context.getRequestAttributes().put(DEBUG_ACTION_ATTRIBUTE, DebugAction.onContinue);
        handleStep();
        return new ContinueResponse();
    }

    /**
     * Response to "scopes" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public ScopesResponse onScopes(ScopesArguments arguments) {
        LOGGER.info("onScopes");
        LOGGER.debug("arguments:{}", arguments);
        Scope scope = new Scope();
        scope.setName(debuggee.getDebuggingSource(arguments.getFrameId()).getName());
        // The single scope's variablesReference is the frame's stack frame id, which onVariables
        // and onSetVariable later pass back to the debuggee.
        scope.setVariablesReference(debuggee.getDebuggingSource(arguments.getFrameId()).getStackFrameId());
        ScopesResponse scopesResponse = new ScopesResponse();
        scopesResponse.getBody().setScopes(Collections.singletonList(scope));
        return scopesResponse;
    }

    /**
     * Response to "variables" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public VariablesResponse onVariables(VariablesArguments arguments) {
        LOGGER.info("onVariables");
        LOGGER.debug("arguments:{}", arguments);
        VariablesResponse variablesResponse = new VariablesResponse();
        variablesResponse.getBody().setVariables(debuggee.getVariables(arguments.getVariablesReference()));
        return variablesResponse;
    }

    /**
     * Response to "setVariables" message
     *
     * @return { the complete
     * response }
     */
    @Override
    public SetVariableResponse onSetVariable(SetVariableArguments arguments) {
        LOGGER.info("onSetVariable");
        LOGGER.debug("arguments:{}", arguments);
        SetVariableResponse setVariableResponse = new SetVariableResponse();
        DebuggingSource mDebuggingSource = debuggee.getDebuggingSourceByVariableReferences(arguments.getVariablesReference());
        String newValue = mDebuggingSource.setVariable(arguments);
        // A null result from the source leaves the response value unset.
        if (newValue != null) {
            setVariableResponse.getBody().setValue(newValue);
        }
        return setVariableResponse;
    }

    private void handleStep() {
        // Unlocks executor
        LOGGER.info("handleStep");
        // notify wakes the one executor thread waiting in the statement callback; when none is
        // waiting it has no effect, so a step request sent while the program runs only changes the
        // stored action.
        synchronized (debuggeThreadLocker) {
            debuggeThreadLocker.notify();
        }
    }

    private String getProgramName(String program) {
        return JarikoUtils.extractProgramName(program);
    }

    /**
     * The LAMBDA passed to interpreter
     */
    private void controlFlowProgram(boolean noDebug) {
        // The callback runs for each statement the debuggee executes, on the executor thread.
        debuggee.onStatement((debuggingSource, line) -> {
            SourceBreakpointKey key =
                    new SourceBreakpointKey(line.getSourceReferenceType(), debuggingSource.getName());
            // The key pairs the line's reference type with the source name, matching the keys
            // built in onSetBreakpoints; a source with no entry gets the empty list.
            List<SourceReference> sourceBreakpoints = breakpoints.getOrDefault(key, EMPTY_BREAKPOINTS);
            try {

                // Kept so cleanup knows a statement was reached and releases a pending stop.
                this.debuggingSource = debuggingSource;
                debuggingSource.setCurrentLine(line);

                DebugAction debugAction = (DebugAction) context.getRequestAttributes().get(DEBUG_ACTION_ATTRIBUTE);
                if (debugAction == null)
                    debugAction = DebugAction.onContinue; // Runs until a breakpoint is hit
                boolean reqContinue = (context.getRequestAttributes().get("continue") != null);
                LOGGER.debug("Executing line: {}, continue: {}, breakpoints: {}", line, reqContinue, debuggingSource.getBreakpoints().toString());
                StoppedEventBody.Reason stopReason = null;
                // The lock is held from the stop decision through the wait, so a notify from
                // handleStep or cleanup cannot fall between sending the stopped event and starting
                // to wait; wait releases the lock for them.
                synchronized (debuggeThreadLocker) {
                    switch (debugAction) {
                        case onContinue:
                            // In continue mode the run stops only when the source's current
                            // reference is among the stored breakpoints for this key.
                            if (sourceBreakpoints.contains(debuggingSource.getSourceReference()))
                                stopReason = StoppedEventBody.Reason.breakpoint;
                            break;
                        case onNext:
                            stopReason = StoppedEventBody.Reason.step;
                            break;
                        case onStepIn:
                            stopReason = StoppedEventBody.Reason.step;
                            break;
                    }
                    if (stopReason != null) {
                        StoppedEvent stoppedEvent = new StoppedEvent();
                        stoppedEvent.getBody().setThreadId(threadId);
                        stoppedEvent.getBody().setReason(stopReason);
                        try {
                            LOGGER.debug("Send event: {}", stoppedEvent);
                            context.sendEvent(stoppedEvent);
                        } catch (IOException e) {
                            // A failed send is rethrown unchecked from the callback, on the
                            // executor thread.
                            throw new RuntimeException(e);
                        }
                        // With noDebug the stopped event is still sent, but execution does not
                        // pause.
                        if (!noDebug)
                            debuggeThreadLocker.wait();
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt while paused is rethrown unchecked and ends the callback.
                throw new RuntimeException(ex);
            }
        });
    }

    private Runnable onEnd() {
        // Runs when the debuggee finishes. A detached session only gets a TerminatedEvent;
        // otherwise the state becomes debugged and the thread waiting in consume is woken under
        // the monitor it waits on. When no thread waits, as after a launch, the notify has no
        // effect.
        return () -> {
            try {
                if (debugAttachedState.get().getAttachedState() == AttachedState.detached) {
                    context.sendEvent(new TerminatedEvent());
                } else {
                    synchronized (debugAttachedState) {
                        debugAttachedState.get().setAttachedState(AttachedState.debugged);
                        debugAttachedState.notify();
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        };
    }

    private boolean cleanupAlreadyInvoked = false;
    /**
     * Close all the used resources, must
     * be called at the end of the session
     */
    @Override
    public void cleanup() {
        // Repeated calls return at once because of the flag.
        if (cleanupAlreadyInvoked)
            return;
        cleanupAlreadyInvoked = true;
        LOGGER.info("cleanup");
        // The exception is created only to log the calling stack trace at debug level.
        LOGGER.debug("stacktrace: {}", new Exception(""));
        // A non-null debuggingSource means at least one statement was reached, so a paused thread
        // may be waiting.
        if (debuggingSource != null) {
            // Clearing breakpoints and going back to continue keep a program that is still
            // running from stopping again.
            breakpoints.clear();
            context.getRequestAttributes().put(DEBUG_ACTION_ATTRIBUTE, DebugAction.onContinue);
            // Just in case releases executor thread
            synchronized (debuggeThreadLocker) {
                debuggeThreadLocker.notify();
            }
        }
        // notifyAll releases a thread still blocked in consume, even if the debuggee never ended.
        synchronized (debugAttachedState) {
            debugAttachedState.notifyAll();
        }
    }

    /**
     * @return a string representation of the current object
     */
    @Override
    public String toString() {
        return "JarikoDapHandler{" +
                "context=" + context +
                ", debuggee=" + debuggee +
                ", debuggingSource=" + debuggingSource +
                ", breakpoints=" + breakpoints +
                ", debuggeThreadLocker='" + debuggeThreadLocker + '\'' +
                ", threadId=" + threadId +
                ", threadName='" + threadName + '\'' +
                ", executor=" + executor +
                ", jardisSession=" + jardisSession +
                ", debugAttachedState=" + debugAttachedState +
                ", debuggingSourcesMgr=" + debuggingSourcesMgr +
                '}';
    }
}
