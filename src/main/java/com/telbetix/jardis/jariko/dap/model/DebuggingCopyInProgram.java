/*
 * Represents one copy as a given program includes it, keeping the statements written in that copy.
 * Breakpoints are allowed only where the inherited isWritten finds one of these statements at the
 * requested line. A statements holder can be attached after construction.
 */
package com.telbetix.jardis.jariko.dap.model;

import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.rpgparser.parsing.ast.Statement;
import com.telbetix.rpgparser.parsing.facade.SourceReference;

import java.util.List;
import java.util.function.IntSupplier;

/**
 * A copy as a program includes it, with the statements written in it.
 */
public class DebuggingCopyInProgram extends DebuggingSource {

    private final List<Statement> statements;
    /**
     * Not final and null until setStatementsHolder is called; nothing in this class reads it.
     */
    private DebuggingCopyStatementsHolder statementsHolder;

    public DebuggingCopyInProgram(Source source, String name, IntSupplier idSupplier, List<Statement> statements) {
        super(source, name, idSupplier);
        this.statements = statements;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public void setStatementsHolder(DebuggingCopyStatementsHolder statementsHolder) {
        this.statementsHolder = statementsHolder;
    }

    @Override
    public boolean canBreak(SourceReference sourceReference) {
        // Checks only this copy's own statements, so a line of the copy that holds no statement
        // cannot take a breakpoint.
        return isWritten(statements, sourceReference);
    }
}
