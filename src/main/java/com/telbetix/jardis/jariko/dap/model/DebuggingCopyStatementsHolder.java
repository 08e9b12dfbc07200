/*
 * Holds the statements of a copy that are set from outside, and lets a line break only when one of
 * them has the same source reference; until setStatements runs the list is empty, so no line can
 * break.
 */
package com.telbetix.jardis.jariko.dap.model;

import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.rpgparser.parsing.ast.Statement;
import com.telbetix.rpgparser.parsing.facade.SourceReference;

import java.util.List;
import java.util.function.IntSupplier;

/**
 * A copy being debugged: its lines can break once a program including it has been parsed.
 */
public class DebuggingCopyStatementsHolder extends DebuggingSource {

    /**
     * Volatile, so a list set on one thread is seen by canBreak on another thread.
     */
    private volatile List<Statement> statements = List.of();

    public DebuggingCopyStatementsHolder(Source source, String name, IntSupplier idSupplier) {
        super(source, name, idSupplier);
    }

    public void setStatements(List<Statement> statements) {
        this.statements = statements;
    }

    @Override
    public boolean canBreak(SourceReference sourceReference) {
        return isWritten(statements, sourceReference);
    }
}
