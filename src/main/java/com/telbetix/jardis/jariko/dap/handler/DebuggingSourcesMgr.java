package com.telbetix.jardis.jariko.dap.handler;

import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.model.DebuggingCopyInProgram;
import com.telbetix.jardis.jariko.dap.model.DebuggingCopyStatementsHolder;
import com.telbetix.jardis.jariko.dap.model.DebuggingProgram;
import com.telbetix.jardis.jariko.dap.model.DebuggingSource;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.Context;
import com.telbetix.rpgparser.execution.MainExecutionContext;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.interpreter.SystemInterface;
import com.telbetix.rpgparser.parsing.ast.CompilationUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages an aggregation of sources including copy source
 */
public class DebuggingSourcesMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(DebuggingSourcesMgr.class);

    private final Map<String, DebuggingSource> nameToDebuggingSource = new HashMap<>();

    private final List<DebuggingCopyInProgram> debuggingCopyInPrograms = new ArrayList<>();

    private final SystemInterface systemInterface;

    /**
     * Every id supplier handed out here draws from this one counter, so ids start at 1 and never
     * repeat between programs and copies of this manager.
     */
    private final AtomicInteger idCounter = new AtomicInteger(1);

    private final JarikoDebugeeContext jarikoDebuggeeContext;

    private final Function<String, Source> sourceSupplier;
    
    public DebuggingSourcesMgr(JarikoDebugeeContext jarikoDebuggeeContext, Function<String, Source> sourceSupplier) {
        this.systemInterface = jarikoDebuggeeContext.getJavaSystemInterface();
        this.sourceSupplier = sourceSupplier;
        this.jarikoDebuggeeContext = jarikoDebuggeeContext;
    }

    /**
     * This method gets a function which supplies a Source object from a given source name
     * 
     * @return a function which supplies a Source object from a given source name
     */
    public Function<String, Source> getSourceSupplier() {
        return sourceSupplier;
    }

    /**
     * This method gets a DebuggingSource object from a given source
     * 
     * @param source given source
     * @return a DebuggingSource object from a given source
     */
    public DebuggingSource getDebuggingSource(Source source) {
        return getDebuggingSource(source.getPath());
    }

    /**
     * This method gets a DebuggingSource object from a given source name or source
     * path. Source name or source path will be evaluated in order to detect the
     * according DebuggingSource
     * 
     * @param nameOrPath source name or source path
     * @return a DebuggingSource object from a given source name or source path
     */
    public DebuggingSource getDebuggingSource(String nameOrPath) {
        // Sources are keyed by the extracted name only, so different paths that yield the same
        // name share one DebuggingSource.
        boolean isCopy = JarikoUtils.isCopy(nameOrPath);
        String name = isCopy ? JarikoUtils.extractCopyName(nameOrPath) : JarikoUtils.extractProgramName(nameOrPath);

        Source source = sourceSupplier.apply(name);

        DebuggingSource debuggingSource;
        // The first request for a name creates and caches the entry; later calls return the cached
        // instance whatever source is supplied now.
        if ((debuggingSource = nameToDebuggingSource.get(name)) == null) {
            if (isCopy) {
                // A copy holder may also be created by handleDebuggingCopyCreationByProgram;
                // whichever runs first registers it under the name.
                debuggingSource = new DebuggingCopyStatementsHolder(source, name, idCounter::getAndIncrement);
            } else {
                debuggingSource = new DebuggingProgram(source,
                        name,
                        idCounter::getAndIncrement,
                        systemInterface,
                        this::createCompilationUnit,
                        sourceSupplier,
                        this::handleDebuggingCopyCreationByProgram);
            }
            nameToDebuggingSource.put(name, debuggingSource);
        }
        return debuggingSource;
    }

    /**
     * This method gets a DebuggingSource object from a unique reference id of a
     * source
     * 
     * @param uniqueReferenceId source unique reference id
     * @return a DebuggingSource object from a unique reference id of a source
     */
    public DebuggingSource getDebuggingSource(int uniqueReferenceId) {
        // Looks first among the registered sources, then among the copies detected in programs
        Optional<DebuggingSource> foundDebuggingSource = nameToDebuggingSource.values().stream()
                .filter(debuggingSource -> debuggingSource.getUniqueReferenceId() == uniqueReferenceId).findFirst();
        // Registered sources are searched before the copies detected inside programs.
        if (foundDebuggingSource.isPresent()) {
            return foundDebuggingSource.get();
        }
        // Optional.get throws NoSuchElementException when neither collection holds the id.
        return debuggingCopyInPrograms.stream().filter(dcip -> dcip.getUniqueReferenceId() == uniqueReferenceId)
                .findFirst().get();
    }

    /**
     * This method creates a compilation unit from a program name. In order to
     * instantiate a compilation unit, parsing is needed and this requires an active
     * MainExecutionContext created
     * 
     * @param pgmName name of the program
     * @return a compilation unit instance
     */
    private CompilationUnit createCompilationUnit(String pgmName) {
        // Parsing needs an active MainExecutionContext: an already running one is reused,
        // otherwise a temporary one is built from the debuggee configuration.
        if (MainExecutionContext.INSTANCE.isCreated()) {
            return ((RpgProgram) systemInterface.findProgram(pgmName)).getCu();
        }
        Configuration configuration = jarikoDebuggeeContext.getConfiguration();
        return MainExecutionContext.INSTANCE.execute(configuration, systemInterface,
                (Context context) -> ((RpgProgram) systemInterface.findProgram(pgmName)).getCu());
    }

    /**
     * This method handles the event of a copy source detected by a debugging
     * program
     * 
     * @param debuggingCopy copy source detected by a debugging program
     */
    private void handleDebuggingCopyCreationByProgram(DebuggingCopyInProgram debuggingCopy) {
        // The entry under a copy name must be a DebuggingCopyStatementsHolder; any other type
        // stored under that name makes this cast throw ClassCastException.
        DebuggingCopyStatementsHolder statementsHolder = (DebuggingCopyStatementsHolder) nameToDebuggingSource
                .get(debuggingCopy.getName());
        if (statementsHolder == null) {
            statementsHolder = new DebuggingCopyStatementsHolder(debuggingCopy.getSource(), debuggingCopy.getName(),
                    idCounter::getAndIncrement);
            nameToDebuggingSource.put(debuggingCopy.getName(), statementsHolder);
        }
        // Statements are overwritten on each detection, so the holder keeps those of the latest
        // program that includes the copy.
        statementsHolder.setStatements(debuggingCopy.getStatements());
        debuggingCopy.setStatementsHolder(statementsHolder);
        // Every detection is kept, even for the same copy in several programs, so lookup by unique
        // reference id can reach it.
        debuggingCopyInPrograms.add(debuggingCopy);
    }
}
