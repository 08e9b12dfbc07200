package com.telbetix.jardis.jariko.dap.model;

import com.telbetix.jardis.core.dap.model.SetVariableArguments;
import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.jardis.core.dap.model.Variable;
import com.telbetix.rpgparser.interpreter.DecimalValue;
import com.telbetix.rpgparser.interpreter.IntValue;
import com.telbetix.rpgparser.interpreter.InterpreterCore;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;
import com.telbetix.rpgparser.parsing.ast.DowStmt;
import com.telbetix.rpgparser.parsing.ast.ElseIfClause;
import com.telbetix.rpgparser.parsing.ast.IfStmt;
import com.telbetix.rpgparser.parsing.ast.Statement;
import com.telbetix.rpgparser.parsing.facade.SourceReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

/**
 * A program or copy being debugged: its breakpoints, the line it stops at, and the variables of the
 * program running it. Its unique reference id is also the id of its stack frame and of its
 * variables.
 */
public abstract class DebuggingSource {

    private final Source source;
    private final String name;
    private final int uniqueReferenceId;
    private final List<SourceReference> breakpoints = new CopyOnWriteArrayList<>();
    private volatile SourceReference currentLine;
    private volatile RpgProgram runningProgram;

    protected DebuggingSource(Source source, String name, IntSupplier idSupplier) {
        this.source = source;
        this.name = name;
        this.uniqueReferenceId = idSupplier.getAsInt();
    }

    public String getName() {
        return name;
    }

    public Source getSource() {
        return source;
    }

    public int getUniqueReferenceId() {
        return uniqueReferenceId;
    }

    public int getStackFrameId() {
        return uniqueReferenceId;
    }

    public List<SourceReference> getBreakpoints() {
        return breakpoints;
    }

    /**
     * True when a statement is written on the line.
     */
    public abstract boolean canBreak(SourceReference sourceReference);

    public void setCurrentLine(SourceReference currentLine) {
        this.currentLine = currentLine;
    }

    public SourceReference getSourceReference() {
        return currentLine;
    }

    public void setRunningProgram(RpgProgram runningProgram) {
        this.runningProgram = runningProgram;
    }

    /**
     * The variables of the running program as they are now, under this source's frame id.
     */
    public Map<Integer, List<Variable>> getVariables() {
        RpgProgram program = runningProgram;
        List<Variable> variables = program == null ? List.of() : program.getIntepreterCore().getGlobals().entrySet().stream()
                .map(entry -> new Variable(entry.getKey(), display(entry.getValue()), 0)).collect(Collectors.toList());
        return Map.of(getStackFrameId(), variables);
    }

    /**
     * Assigns the value, read as a number for a numeric variable, and returns the value the variable
     * then holds; null when the running program has no such variable.
     */
    public String setVariable(SetVariableArguments arguments) {
        InterpreterCore interpreter = runningProgram.getIntepreterCore();
        String name = arguments.getName().toUpperCase();
        Value current = interpreter.getGlobals().get(name);
        if (current == null) {
            return null;
        }
        boolean numeric = current instanceof IntValue || current instanceof DecimalValue;
        interpreter.assign(name, numeric ? new DecimalValue(new BigDecimal(arguments.getValue().trim())) : new StringValue(arguments.getValue(), false));
        return display(interpreter.getGlobals().get(name));
    }

    private static String display(Value value) {
        try {
            return value.asString().getValue().stripTrailing();
        } catch (RuntimeException e) {
            return value.toString();
        }
    }

    /**
     * The statements with those nested in IF and DOW bodies.
     */
    protected static List<Statement> allStatements(List<Statement> statements) {
        List<Statement> all = new ArrayList<>();
        for (Statement statement : statements) {
            all.add(statement);
            if (statement instanceof IfStmt) {
                IfStmt ifStmt = (IfStmt) statement;
                all.addAll(allStatements(ifStmt.getBody()));
                for (ElseIfClause clause : ifStmt.getElseIfClauses()) {
                    all.addAll(allStatements(clause.getBody()));
                }
                all.addAll(allStatements(ifStmt.getElseBody()));
            } else if (statement instanceof DowStmt) {
                all.addAll(allStatements(((DowStmt) statement).getBody()));
            }
        }
        return all;
    }

    protected static boolean isWritten(List<Statement> statements, SourceReference sourceReference) {
        return statements.stream().anyMatch(statement -> sourceReference.equals(statement.getSourceReference()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + name + "', id=" + uniqueReferenceId + ", currentLine=" + currentLine + '}';
    }
}
