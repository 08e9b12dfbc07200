/*
 * Drives one RPG program under the debugger. The constructor checks at once that the program can
 * be found and keeps any failure. run installs a hook on the configuration's shared callback and
 * executes the program. The hook rebuilds the list of frames from the interpreter's program stack,
 * innermost first, then calls the statement callback. The getters read the last published frame
 * list, which is replaced whole. onStatement has to be called before run, or the default no-op
 * receives the statements.
 */
package com.telbetix.jardis.jariko.dap.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.dap.handler.Context;
import com.telbetix.jardis.core.dap.model.Category;
import com.telbetix.jardis.core.dap.model.OutputEvent;
import com.telbetix.jardis.core.dap.model.StackFrame;
import com.telbetix.jardis.core.dap.model.Variable;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.model.DebuggingSource;
import com.telbetix.rpgparser.execution.MainExecutionContext;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.parsing.facade.SourceReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A program run under the debugger. Before each statement it records the stack of the running
 * programs, each as the source it stops in, and hands the statement to the callback, which may
 * block; the frames and variables answered are those of the last statement reached.
 */
public class JarikoDebuggee implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoDebuggee.class);

    /**
     * One stack entry: the source the program is in, the line it is on there, and the program's
     * name.
     */
    private record Frame(DebuggingSource source, SourceReference line, String programName) {
    }

    private final String programName;
    private final Context context;
    private final JardisSession jardisSession;
    private final JarikoDebugeeContext jarikoDebugeeContext;
    private final Runnable onEnd;
    private final DebuggingSourcesMgr debuggingSourcesMgr;
    /**
     * Null when the program was found; otherwise the exception, which also stops run from
     * executing anything.
     */
    private final Exception error;
    /**
     * A no-op by default, so run works even if no callback was set.
     */
    private BiConsumer<DebuggingSource, SourceReference> statementCallback = (source, line) -> {
    };
    /**
     * Volatile and always replaced by a new list, never modified in place, so a reader on another
     * thread sees one whole snapshot. It is empty before the first statement and after the run.
     */
    private volatile List<Frame> frames = List.of();

    /**
     * The program is looked for at once: when it cannot be found or parsed the debuggee is in
     * error, and running it only reports the error.
     */
    public JarikoDebuggee(String programName, Context context, JardisSession jardisSession, JarikoDebugeeContext jarikoDebugeeContext,
                          Runnable onEnd) {
        this.programName = programName;
        this.context = context;
        this.jardisSession = jardisSession;
        this.jarikoDebugeeContext = jarikoDebugeeContext;
        this.onEnd = onEnd;
        // Built from the same context, so sources are found by that context's program finders.
        this.debuggingSourcesMgr = JarikoUtils.createDebuggingSrcMgr(jarikoDebugeeContext);
        Exception found = null;
        try {
            // A null result means not found. Any exception thrown by the lookup is kept as the
            // error too.
            if (jarikoDebugeeContext.getJavaSystemInterface().findProgram(programName) == null) {
                found = new IllegalArgumentException("Program " + programName + " not found");
            }
        } catch (Exception e) {
            found = e;
        }
        this.error = found;
        // Reported to the client at construction, so the editor sees the failure even if run is
        // never called.
        if (error != null) {
            sendError(error);
        }
    }

    public boolean isInError() {
        return error != null;
    }

    public void onStatement(BiConsumer<DebuggingSource, SourceReference> callback) {
        this.statementCallback = callback;
    }

    @Override
    public void run() {
        try {
            if (error == null) {
                // Set before execute, so the very first statement already reaches the hook. The
                // Kotlin lambda must return Unit.INSTANCE.
                jarikoDebugeeContext.getConfiguration().getJarikoCallback().setOnEnterStatement(line -> {
                    onEnterStatement(line);
                    return Unit.INSTANCE;
                });
                jarikoDebugeeContext.execute(jarikoDebugeeContext.createCommandLineProgram(programName));
            }
        } catch (Exception e) {
            LOGGER.error("{} failed", programName, e);
            sendError(e);
        } finally {
            // The configuration's callback is shared, so it is reset in finally to stop calling
            // this debuggee. Clearing frames leaves the getters with nothing, and onEnd runs after
            // a normal end, a failure, or a debuggee in error.
            jarikoDebugeeContext.getConfiguration().getJarikoCallback().setOnEnterStatement(line -> Unit.INSTANCE);
            frames = List.of();
            onEnd.run();
        }
    }

    private void onEnterStatement(SourceReference line) {
        Stack<RpgProgram> programs = MainExecutionContext.INSTANCE.getProgramStack();
        List<Frame> current = new ArrayList<>();
        // Walks from the top of the stack down. For a stack [MAIN, SUB], the first frame is SUB at
        // the entered line and the second is MAIN at its current statement, the one that called
        // SUB.
        for (int i = programs.size() - 1; i >= 0; i--) {
            RpgProgram program = programs.get(i);
            boolean top = i == programs.size() - 1;
            SourceReference programLine = top ? line : program.getIntepreterCore().getCurrentStatement().getSourceReference();
            // Looked up by the source name of the line, so a frame stopped inside a copy gets the
            // copy's source rather than the program's.
            DebuggingSource source = debuggingSourcesMgr.getDebuggingSource(programLine.getSourceName());
            source.setRunningProgram(program);
            current.add(new Frame(source, programLine, program.getName()));
        }
        // Published before the callback, because the callback may block. While it waits, the
        // getters answer with this statement's frames.
        frames = current;
        // Index 0 is the innermost program, the one running the entered line.
        statementCallback.accept(current.get(0).source(), line);
    }

    public List<StackFrame> getStackFrames() {
        // Frames are named "program:source", so MAIN stopped in source X shows "MAIN:X". The
        // column is always 1.
        return frames.stream().map(frame -> new StackFrame(frame.source().getStackFrameId(), frame.programName() + ":" + frame.source().getName(),
                frame.source().getSource(), frame.line().getRelativeLine(), 1)).collect(Collectors.toList());
    }

    /**
     * The source of the frame, or null when the program is not stopped in it.
     */
    public DebuggingSource getDebuggingSource(int frameId) {
        // Compares the frame id with each frame's stack frame id and returns the first match.
        return frames.stream().map(Frame::source).filter(source -> source.getStackFrameId() == frameId).findFirst().orElse(null);
    }

    public List<Variable> getVariables(int variablesReference) {
        // Uses the reference twice: first as a frame id to pick the source, then as the key into
        // that source's variables map.
        return getDebuggingSource(variablesReference).getVariables().get(variablesReference);
    }

    /**
     * The same lookup as getDebuggingSource, with the variables reference used as the frame id.
     */
    public DebuggingSource getDebuggingSourceByVariableReferences(int variablesReference) {
        return getDebuggingSource(variablesReference);
    }

    /**
     * Sends the error as stderr output in the form "PROGRAM: message" plus a newline. A failure to
     * send is only logged, so the constructor and run carry on.
     */
    private void sendError(Exception e) {
        OutputEvent outputEvent = new OutputEvent();
        OutputEvent.Body<Object> body = new OutputEvent.Body<>();
        body.setCategory(Category.stderr);
        body.setOutput(programName + ": " + e.getMessage() + "\n");
        outputEvent.setBody(body);
        try {
            context.sendEvent(outputEvent);
        } catch (IOException ioException) {
            LOGGER.error("Cannot send event", ioException);
        }
    }

    @Override
    public String toString() {
        return "JarikoDebuggee{programName='" + programName + "', user='" + jardisSession.getUser() + "', inError=" + isInError() + '}';
    }
}
