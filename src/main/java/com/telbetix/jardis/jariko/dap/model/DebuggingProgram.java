/*
 * Parses the program on the first call to getCompilationUnit or canBreak, and flattens its main
 * statements into one list. Statements whose source reference is a copy are grouped by copy name,
 * in order of first appearance. Each group becomes a DebuggingCopyInProgram that is passed to
 * onCopyFound. canBreak then looks for the line among the flattened statements, and it answers
 * false when parsing fails.
 */
package com.telbetix.jardis.jariko.dap.model;

import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.rpgparser.interpreter.SystemInterface;
import com.telbetix.rpgparser.parsing.ast.CompilationUnit;
import com.telbetix.rpgparser.parsing.ast.Statement;
import com.telbetix.rpgparser.parsing.facade.SourceReference;
import com.telbetix.rpgparser.parsing.facade.SourceReferenceType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A program being debugged. Its compilation unit is built on first use; the copies it includes are
 * then handed to onCopyFound, each with the statements written in it.
 */
public class DebuggingProgram extends DebuggingSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(DebuggingProgram.class);

    /**
     * Kept so that each copy found draws its own id from the same supplier that gave this program
     * its id.
     */
    private final IntSupplier idSupplier;
    private final Function<String, CompilationUnit> cuFactory;
    private final Function<String, Source> sourceSupplier;
    private final Consumer<DebuggingCopyInProgram> onCopyFound;
    /**
     * Null until the first getCompilationUnit call that does not throw; after a failure, the next
     * call tries the factory again.
     */
    private CompilationUnit compilationUnit;
    private List<Statement> statements;

    public DebuggingProgram(Source source, String name, IntSupplier idSupplier, SystemInterface systemInterface,
                            Function<String, CompilationUnit> cuFactory, Function<String, Source> sourceSupplier,
                            Consumer<DebuggingCopyInProgram> onCopyFound) {
        super(source, name, idSupplier);
        this.idSupplier = idSupplier;
        this.cuFactory = cuFactory;
        this.sourceSupplier = sourceSupplier;
        this.onCopyFound = onCopyFound;
    }

    /**
     * Synchronized, so callers running at the same time wait for one parse and do not report the
     * same copies twice.
     */
    public synchronized CompilationUnit getCompilationUnit() {
        if (compilationUnit == null) {
            compilationUnit = cuFactory.apply(getName());
            statements = allStatements(compilationUnit.getMain());
            // Example: copy statements from A, then B, then A again give the group A with two
            // statements and then the group B, because LinkedHashMap keeps the order of first
            // appearance.
            Map<String, List<Statement>> copies = statements.stream()
                    .filter(statement -> statement.getSourceReference().getSourceReferenceType() == SourceReferenceType.Copy)
                    .collect(Collectors.groupingBy(statement -> statement.getSourceReference().getSourceName(), LinkedHashMap::new, Collectors.toList()));
            copies.forEach((copyName, copyStatements) ->
                    onCopyFound.accept(new DebuggingCopyInProgram(sourceSupplier.apply(copyName), copyName, idSupplier, copyStatements)));
        }
        return compilationUnit;
    }

    /**
     * False also when the program cannot be parsed.
     */
    @Override
    public boolean canBreak(SourceReference sourceReference) {
        try {
            // Called only to trigger the parse that fills statements.
            getCompilationUnit();
        } catch (RuntimeException e) {
            LOGGER.warn("Cannot parse {}: {}", getName(), e.getMessage());
            // A failing factory or parse is logged and reported as a line that cannot break,
            // rather than thrown to the caller.
            return false;
        }
        return isWritten(statements, sourceReference);
    }
}
