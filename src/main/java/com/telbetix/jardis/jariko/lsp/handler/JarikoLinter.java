/*
 * Checks RPG syntax through JarikoCompiler and turns the errors into LSP diagnostics. A program's
 * own errors go on its own lines. An error inside a copy goes on the first /COPY line that names
 * that copy. When that copy is the document being edited, the error also goes on the copy's own
 * line, collected from every program that includes it. Each check also stores its error messages
 * in the workspace metadata. The refresh methods rebuild links and recheck several sets of
 * programs: open programs, programs that include open copies, and, while background indexing stays
 * on, the other programs of the workspace folders.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.handler.LspServiceWorkers;
import com.telbetix.jardis.core.lsp.model.Diagnostic;
import com.telbetix.jardis.core.lsp.model.DiagnosticSeverity;
import com.telbetix.jardis.core.lsp.model.Position;
import com.telbetix.jardis.core.lsp.model.PublishDiagnosticsParams;
import com.telbetix.jardis.core.lsp.model.Range;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.rpgparser.parsing.facade.RpgSyntaxError;
import com.telbetix.rpgparser.parsing.facade.SourceReference;
import com.telbetix.rpgparser.parsing.facade.SourceReferenceType;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the syntax errors of programs, and of the copies through the programs that include
 * them. An error in a copy is shown on the copy and on the program's /COPY line.
 */
public class JarikoLinter {

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoLinter.class);

    private final Context context;
    private final JardisSession jardisSession;
    private final Supplier<WorkspaceMetadata> workspaceMetadata;
    private final Supplier<DocumentLinkProvider> documentLinkProvider;
    /**
     * Volatile, so turning indexing off from another thread stops a workspace refresh that is
     * already running, at its next file.
     */
    private volatile boolean backgroundIndexing;

    public JarikoLinter(Context context, JardisSession jardisSession, Supplier<WorkspaceMetadata> workspaceMetadata,
                        Supplier<DocumentLinkProvider> documentLinkProvider) {
        this.context = context;
        this.jardisSession = jardisSession;
        this.workspaceMetadata = workspaceMetadata;
        this.documentLinkProvider = documentLinkProvider;
    }

    /**
     * The jobs of a session run one at a time, in the order they are submitted.
     */
    public static void submitAsyncSyntaxCheckingJob(JardisSession jardisSession, URI uri, Runnable job) {
        // Both submit methods pass the job to the same LspServiceWorkers.runAsync for the session;
        // the uri plays no part.
        LspServiceWorkers.runAsync(jardisSession, job);
    }

    public static void submitAsyncRefreshDiagnosticParamsJob(JardisSession jardisSession, Runnable job) {
        LspServiceWorkers.runAsync(jardisSession, job);
    }

    public boolean isBackgroundIndexing() {
        return backgroundIndexing;
    }

    public void setBackgroundIndexing(boolean backgroundIndexing) {
        this.backgroundIndexing = backgroundIndexing;
    }

    /**
     * A program is checked with the text given; a copy is checked with the text given in each
     * program known to include it.
     */
    public void checkDocumentSyntax(URI uri, String text) {
        try {
            if (!JarikoUtils.isCopy(uri)) {
                check(uri, text, null, null);
            } else {
                // The copy's name comes from its file path.
                String copyName = JarikoUtils.extractCopyName(JarikoUtils.uriToPath(uri).toString());
                List<Diagnostic> copyDiagnostics = new ArrayList<>();
                // Each including program is checked with its current text, from the editor or from
                // disk, with the edited copy text put in place of the copy. An error found through
                // two programs is therefore listed twice on the copy.
                for (String program : workspaceMetadata.get().getDocumentMetadata(uri).getIncludingPrograms()) {
                    copyDiagnostics.addAll(check(URI.create(program), textOf(URI.create(program)), copyName, text));
                }
                // When no program includes the copy, an empty list is published, which clears the
                // copy's diagnostics.
                publish(uri, copyDiagnostics);
            }
        } catch (Exception e) {
            // Any exception is caught and logged so that the finally block still clears the
            // document's checking flag.
            LOGGER.error("Cannot check {}", uri, e);
        } finally {
            EditingDocument editingDocument = JarikoLspHandler.getOpenedDocuments(context).getDocument(uri.toString());
            if (editingDocument != null) {
                editingDocument.setCheckingSyntax(false);
            }
        }
    }

    /**
     * Checks and publishes the program; returns the diagnostics of the copy named copyName, whose
     * text is copyText.
     */
    private List<Diagnostic> check(URI program, String text, String copyName, String copyText) {
        // The key is upper-cased to match the FILE,MEMBER key that the compiler's findCopy looks
        // up. With no copy the map is empty, and every copy comes from the program finders.
        Map<String, String> copies = copyName == null ? Map.of() : Map.of(copyName.toUpperCase(), copyText);
        List<JarikoCompiler.CopyBlock> copyBlocks = new ArrayList<>();
        List<RpgSyntaxError> errors = new ArrayList<>();
        new JarikoCompiler(context).checkSyntax(JarikoUtils.extractProgramName(program), text, copies, copyBlocks::add, errors::add, line -> {
        });
        List<Diagnostic> programDiagnostics = new ArrayList<>();
        List<Diagnostic> copyDiagnostics = new ArrayList<>();
        for (RpgSyntaxError error : errors) {
            SourceReference reference = error.getSourceReference();
            if (reference.getSourceReferenceType() == SourceReferenceType.Program) {
                programDiagnostics.add(diagnostic(reference.getRelativeLine() - 1, error.getMessage()));
            } else {
                // When the check is for a program only, copyName is null, equalsIgnoreCase returns
                // false, and the copy list stays empty.
                if (reference.getSourceName().equalsIgnoreCase(copyName)) {
                    copyDiagnostics.add(diagnostic(reference.getRelativeLine() - 1, error.getMessage()));
                }
                // Only the first /COPY line that names the copy gets the error. CopyBlock lines
                // are already 0-based, so no shift is needed.
                copyBlocks.stream().filter(block -> block.name().equalsIgnoreCase(reference.getSourceName())).findFirst()
                        .ifPresent(block -> programDiagnostics.add(diagnostic(block.line(), error.getMessage())));
            }
        }
        // The metadata keeps the message of every error, including copy errors that matched no
        // /COPY line.
        workspaceMetadata.get().getDocumentMetadata(program)
                .setSyntaxErrors(errors.stream().map(RpgSyntaxError::getMessage).collect(Collectors.toList()));
        publish(program, programDiagnostics);
        return copyDiagnostics;
    }

    private static Diagnostic diagnostic(int line, String message) {
        // Each diagnostic covers columns 0 to 80 of its line instead of the exact error column.
        return new Diagnostic(new Range(new Position(line, 0), new Position(line, 80)), DiagnosticSeverity.Error, "jardis", message);
    }

    private void publish(URI uri, List<Diagnostic> diagnostics) {
        try {
            // A failure to send is logged and not rethrown, so the rest of the check or refresh
            // goes on.
            context.sendNotification("textDocument/publishDiagnostics", new PublishDiagnosticsParams(uri.toString(), diagnostics));
        } catch (IOException e) {
            LOGGER.error("Cannot publish the diagnostics of {}", uri, e);
        }
    }

    /**
     * The text in the editor when the document is open, else on disk.
     */
    private String textOf(URI uri) throws IOException {
        EditingDocument editingDocument = JarikoLspHandler.getOpenedDocuments(context).getDocument(uri.toString());
        return editingDocument != null ? editingDocument.getSource().toString() : JarikoUtils.readUri(uri);
    }

    /**
     * Checks the programs open in the editor and those including the open copies; each program
     * checked goes to the consumer.
     */
    public void refreshDiagnosticParams(Consumer<URI> refreshedPrograms) {
        // There is no de-duplication: a program that is open and is also included by an open copy
        // is checked once for each of these, and the consumer receives it each time.
        for (EditingDocument document : JarikoLspHandler.getOpenedDocuments(context).getDocuments()) {
            URI uri = URI.create(document.getUri());
            Set<String> programs = JarikoUtils.isCopy(uri) ? workspaceMetadata.get().getDocumentMetadata(uri).getIncludingPrograms()
                    : Set.of(uri.toString());
            for (String program : programs) {
                refresh(URI.create(program), refreshedPrograms);
            }
        }
    }

    /**
     * Checks the programs of the workspace folders not in the set, while background indexing is
     * on.
     */
    public void refreshDiagnosticParamsOfWholeWorkspaces(Set<URI> alreadyRefreshedPrograms) {
        for (Path folder : workspaceMetadata.get().getConfig().getUserWorkspaceFoldersPaths()) {
            try (Stream<Path> files = Files.walk(folder)) {
                // The walk is collected into a list before any check runs; the try-with-resources
                // block closes its stream.
                for (Path file : files.filter(path -> path.toString().endsWith(JarikoUtils.RPGLE_EXTENSION)).collect(Collectors.toList())) {
                    URI uri = file.toUri();
                    // The flag is tested before each file, so turning it off stops the walk of
                    // every remaining folder, not only this one.
                    if (!backgroundIndexing) {
                        return;
                    }
                    if (!JarikoUtils.isCopy(uri) && !alreadyRefreshedPrograms.contains(uri)) {
                        // The set given must be mutable, because each program that is refreshed is
                        // added to it; this also stops a program from being checked twice when
                        // folders overlap.
                        refresh(uri, alreadyRefreshedPrograms::add);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Cannot index {}", folder, e);
            }
        }
    }

    private void refresh(URI program, Consumer<URI> refreshedPrograms) {
        try {
            String text = textOf(program);
            // Links are built before the check, so the metadata records which copies this program
            // includes.
            documentLinkProvider.get().createDocumentLinks(program, text);
            check(program, text, null, null);
            // Reached only after the text was read and checked; a program whose text cannot be
            // read is logged and is not passed to the consumer.
            refreshedPrograms.accept(program);
        } catch (IOException e) {
            LOGGER.error("Cannot check {}", program, e);
        }
    }

    /**
     * Clears the diagnostics the editor shows for the document.
     */
    public void resetPublishDiagnosticsParams(URI uri) {
        // Publishing an empty list replaces whatever diagnostics the editor shows for the
        // document.
        publish(uri, new ArrayList<>());
    }
}
