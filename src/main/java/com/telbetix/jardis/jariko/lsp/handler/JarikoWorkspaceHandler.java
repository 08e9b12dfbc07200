/*
 * Handles the client's workspace notifications and commands for the RPG language server. File
 * renames and deletions go to a WorkspaceMgr built once in the constructor. Watched-file changes
 * reload text and queue asynchronous syntax checks. executeCommand dispatches RemoteCommand
 * values: formatting, AST, source and metadata dumps opened through window/showDocument, cache and
 * indexing control, and completion. The helpers object supplies the context, session, workspace
 * metadata, linter and link provider. Opened documents are looked up from the context on each
 * call, and client messages go through two helpers that log IO failures instead of throwing.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.google.gson.Gson;
import com.telbetix.jardis.core.JardisConsts;
import com.telbetix.jardis.core.lsp.handler.HandlingRequestError;
import com.telbetix.jardis.core.lsp.handler.WorkDoneProgressFactory;
import com.telbetix.jardis.core.lsp.handler.WorkspaceHandler;
import com.telbetix.jardis.core.lsp.model.CreateFilesParams;
import com.telbetix.jardis.core.lsp.model.DeleteFilesParams;
import com.telbetix.jardis.core.lsp.model.DidChangeWatchedFilesParams;
import com.telbetix.jardis.core.lsp.model.DidChangeWorkspaceFoldersParams;
import com.telbetix.jardis.core.lsp.model.ExecuteCommandParams;
import com.telbetix.jardis.core.lsp.model.FileChangeType;
import com.telbetix.jardis.core.lsp.model.FileEvent;
import com.telbetix.jardis.core.lsp.model.FileRename;
import com.telbetix.jardis.core.lsp.model.LogMessageParams;
import com.telbetix.jardis.core.lsp.model.MessageType;
import com.telbetix.jardis.core.lsp.model.Position;
import com.telbetix.jardis.core.lsp.model.Range;
import com.telbetix.jardis.core.lsp.model.RenameFilesParams;
import com.telbetix.jardis.core.lsp.model.ShowDocumentParams;
import com.telbetix.jardis.core.lsp.model.ShowMessageParams;
import com.telbetix.jardis.core.lsp.model.WorkspaceEdit;
import com.telbetix.jardis.core.lsp.model.WorkspaceFolder;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.commons.UserProgramFinder;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.lsp.model.DocumentMetadata;
import com.telbetix.jardis.jariko.lsp.model.RemoteCommand;
import com.telbetix.jardis.jariko.lsp.model.WorkspaceMgr;
import com.telbetix.jardis.vcoach.openai.LanguageCompletion;
import com.telbetix.jardis.vcoach.openai.VirtualCoach;
import com.telbetix.rpgparser.rpginterop.DirRpgProgramFinder;
import com.telbetix.rpgparser.utils.Format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three will-hooks all return null, so the server never proposes edits before a create, rename
 * or delete happens.
 */
public class JarikoWorkspaceHandler implements WorkspaceHandler {

    /**
     * Gives access to the context, session, workspace metadata, linter and document link provider
     * that every handler method uses.
     */
    private final JarikoLspHandlerHelpers jarikoLspHandlerHelpers;

    /**
     * Used for loading text, renaming and deleting files; it is created from the same context and
     * session that the helpers expose.
     */
    private final WorkspaceMgr workspaceMgr;

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoWorkspaceHandler.class);

    public JarikoWorkspaceHandler(JarikoLspHandlerHelpers jarikoLspHandlerHelpers) {
        // Uses the constructor parameter directly, because the helpers field is not assigned until
        // the next line.
        this.workspaceMgr = JarikoUtils.createWorkspaceMgr(jarikoLspHandlerHelpers.getContext(), jarikoLspHandlerHelpers.getJardisSession());
        this.jarikoLspHandlerHelpers = jarikoLspHandlerHelpers;
    }

    /**
     * Returning null leaves file creation unchanged; nothing else is done apart from logging.
     */
    @Override
    public WorkspaceEdit onWillCreateFiles(CreateFilesParams createFilesParams) {
        LOGGER.info("onWillCreateFiles");
        LOGGER.debug("params:{}", createFilesParams);

        return null;
    }

    @Override
    public void onDidCreateFiles(CreateFilesParams createFilesParams) {
        LOGGER.info("onDidCreateFiles");
        LOGGER.debug("params:{}", createFilesParams);
    }

    @Override
    public WorkspaceEdit onWillRenameFiles(RenameFilesParams renameFilesParams) {
        LOGGER.info("onWillRenameFiles");
        LOGGER.debug("params:{}", renameFilesParams);

        return null;
    }

    /**
     * Renames are applied in the order the client listed them. The first failure, including a
     * malformed URI from URI.create, stops the loop, leaves earlier renames applied, and reaches
     * the caller wrapped in HandlingRequestError.
     */
    @Override
    public void onDidRenameFiles(RenameFilesParams renameFilesParams) throws HandlingRequestError {
        LOGGER.info("onDidRenameFiles");
        LOGGER.debug("params:{}", renameFilesParams);

        try {
            for (FileRename fileRename : renameFilesParams.getFiles()) {
                workspaceMgr.renameFile(URI.create(fileRename.getOldUri()), URI.create(fileRename.getNewUri()));
            }
        } catch (Exception e) {
            throw new HandlingRequestError(e);
        }
    }

    /**
     * For each changed file this loads the current text from the workspace, clears its cached
     * diagnostics and queues a syntax check. Deletions only clear diagnostics.
     */
    @Override
    public void onDidChangeWatchedFiles(DidChangeWatchedFilesParams params) {
        LOGGER.info("onDidChangeWatchedFiles");
        LOGGER.debug("params:{}", params);

        final OpenedDocuments documents = JarikoLspHandler.getOpenedDocuments(jarikoLspHandlerHelpers.getContext());
        // A HashSet keyed by FileEvent equality, so an event equal to one already handled in the
        // same batch is processed only once.
        Set<FileEvent> handled = new HashSet<>();
        // Only events with the "file" scheme are processed; any other scheme is filtered out
        // before the loop.
        for (FileEvent fileEvent : params.getChanges().stream().filter(fileEvent -> URI.create(fileEvent.getUri()).getScheme().equals("file")).collect(Collectors.toList())) {

            if (!handled.contains(fileEvent)) {
                handled.add(fileEvent);
                URI uri = URI.create(fileEvent.getUri());
                EditingDocument editingDocument = documents.getDocument(fileEvent.getUri());
                LOGGER.debug("onDidChangeWatchedFiles - handling file event for uri: {}", uri);
                if (editingDocument != null) {
                    LOGGER.debug("onDidChangeWatchedFiles - editingDocument.isCheckingSyntax(): {}", editingDocument.isCheckingSyntax());
                }
                // A file whose syntax is being checked is skipped; the events after it are still
                // processed.
                if (editingDocument != null && editingDocument.isCheckingSyntax()) {
                    continue;
                }

                try {
                    boolean deleted = fileEvent.getType() == FileChangeType.Deleted;
                    // A final holder lets the asynchronous job below capture text that is assigned
                    // only on some paths. For deleted files it stays null.
                    AtomicReference<String> text = new AtomicReference<>();
                    if (!deleted) {
                        text.set(workspaceMgr.load(uri));
                    }
                    if (editingDocument != null && !deleted) {
                        // Only opened documents that still exist get their editing status
                        // restored.
                        editingDocument.restoreEditingStatus();
                    }
                    // Cached diagnostics are dropped for changes and deletions alike, so stale
                    // results are not reused.
                    jarikoLspHandlerHelpers.getWorkspaceMetadata().invalidateDiagnosticParams(uri);

                    // check copy only if session configured
                    if (!deleted && (!JarikoUtils.isCopy(uri) || (jarikoLspHandlerHelpers.getJardisSession().isCheckSyntaxOfProgramsIncludingCopyOnCopyChanged()))) {
                        // The job first rebuilds document links and then lints, both using the
                        // text loaded when the event was handled, not when the job runs.
                        JarikoLinter.submitAsyncSyntaxCheckingJob(jarikoLspHandlerHelpers.getJardisSession(), uri, () -> {
                            jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinks(uri, text.get());
                            jarikoLspHandlerHelpers.getJarikoLinter().checkDocumentSyntax(uri, text.get());
                        });
                    }

                } catch (Exception e) {
                    // A failure on one event is logged and the loop moves on to the remaining
                    // events.
                    LOGGER.error("Cannot update openDocuments", e);
                }
            }
        }
    }

    @Override
    public WorkspaceEdit onWillDeleteFiles(DeleteFilesParams deleteFilesParams) {
        LOGGER.info("onWillDeleteFiles");
        LOGGER.debug("params:{}", deleteFilesParams);

        return null;
    }

    /**
     * Metadata is removed before the physical delete is tried, so it is gone even when the delete
     * fails. Each failure is logged, and the remaining files are still processed.
     */
    @Override
    public void onDidDeleteFiles(DeleteFilesParams deleteFilesParams) {
        LOGGER.info("onDidDeleteFiles");
        LOGGER.debug("params:{}", deleteFilesParams);

        Arrays.stream(deleteFilesParams.getFiles())
                .map(fileDelete -> URI.create(fileDelete.getUri()))
                .forEach(uri -> {
                    jarikoLspHandlerHelpers.getWorkspaceMetadata().removeMetadata(uri);
                    try {
                        workspaceMgr.deleteFile(uri);
                    } catch (Exception e) {
                        LOGGER.error("Cannot delete: " + uri, e);
                    }
                });
    }

    /**
     * Creates a temp file next to the document. For example, FOO.rpgle with prefix "FOO-AST." and
     * suffix ".json" gives FOO-AST.<random>.json in the same directory. The file is deleted at JVM
     * exit and made readable and writable for all users. The consumer receives the File before the
     * Path is returned, which lets callers capture both.
     */
    private static Path createTempFile(URI uri, String prefix, String suffix, Consumer<File> consumer) throws IOException {
        Path parentPath = JarikoUtils.uriToPath(uri).getParent();
        Path tempFile = Files.createTempFile(parentPath, prefix, suffix);
        File file = tempFile.toFile();
        file.deleteOnExit();
        file.setWritable(true, false);
        file.setReadable(true, false);
        consumer.accept(file);
        return tempFile;
    }

    /**
     * The command name must match a RemoteCommand constant. valueOf throws
     * IllegalArgumentException outside the try, so that case is not wrapped in
     * HandlingRequestError. Argument 0 is always the document URI, and on success the argument
     * array is echoed back as the result.
     */
    @Override
    public Object onExecuteCommand(ExecuteCommandParams params) throws HandlingRequestError {
        LOGGER.info("onExecuteCommand");
        LOGGER.debug("params:{}", params);

        final OpenedDocuments documents = JarikoLspHandler.getOpenedDocuments(jarikoLspHandlerHelpers.getContext());
        RemoteCommand remoteCommand = RemoteCommand.valueOf(params.getCommand());
        // Concatenating with an empty string turns any argument into its toString, or into "null"
        // when the argument is null.
        URI uri = URI.create("" + params.getArguments()[0]);
        String pgmName = JarikoUtils.extractProgramName(uri);
        // Stays null when the factory cannot be created. The command then runs without progress
        // reporting, and the finally block skips end().
        WorkDoneProgressFactory workDoneProgressFactory = null;

        try {

            try {
                workDoneProgressFactory = WorkDoneProgressFactory.createWorkDoneProgressFactoryByServer(jarikoLspHandlerHelpers.getContext(), false);
            } catch (IOException ioException) {
                LOGGER.error("Cannot create WorkDoneProgressFactory", ioException);
            }

            if (workDoneProgressFactory != null) {
                workDoneProgressFactory.begin("Executing command " + remoteCommand.getTitle(), "");
                workDoneProgressFactory.report(0, "waiting please...");
            }

            switch (remoteCommand) {
                case format: {
                    // Arguments 1 and 2 are the line bounds and must be integer strings, because
                    // parseInt rejects a value such as "3.0".
                    int start = Integer.parseInt("" + params.getArguments()[1]);
                    int end = Integer.parseInt("" + params.getArguments()[2]);
                    EditingDocument editingDocument = documents.getDocument(uri.toString());
                    editingDocument.formatLines(jarikoLspHandlerHelpers.getContext(), start, end);
                    break;
                }
                // Copy members are refused. For programs, the in-editor source, not the file on
                // disk, is compiled to JSON in a temp file that the client is asked to open. The
                // no-op callbacks discard copy, error and parsing-source events.
                case getAst: {
                    if (!JarikoUtils.isCopy(uri)) {
                        JarikoCompiler compiler = new JarikoCompiler(jarikoLspHandlerHelpers.getContext());
                        EditingDocument editingDocument = documents.getDocument(uri.toString());
                        AtomicReference<File> fileReference = new AtomicReference<>();
                        Path tmpFile = createTempFile(uri, pgmName + "-AST.", ".json", fileReference::set);
                        try (FileOutputStream outputStream = new FileOutputStream(fileReference.get())) {
                            if (workDoneProgressFactory != null) {
                                workDoneProgressFactory.report(20, "compiling...");
                            }
                            compiler.compile(editingDocument.getSource().toString(), outputStream, Format.JSON, (copyBlocks -> {
                            }), (errorEvent -> {
                            }), (parsingSource -> {
                            }));

                            ShowDocumentParams showDocumentParams = new ShowDocumentParams();
                            showDocumentParams.setUri(tmpFile.toUri().toString());
                            // The client's response to showDocument is ignored; errors above are
                            // shown to the user and not rethrown.
                            jarikoLspHandlerHelpers.getContext().sendRequestMessage("window/showDocument", showDocumentParams, responseMessage -> {
                            });
                        } catch (Exception e) {
                            LOGGER.error("Error during creating AST", e);
                            sendWindowMessage(e.getMessage(), MessageType.Error);
                        }
                    } else {
                        sendWindowMessage("You cannot create ast for a copy", MessageType.Error);
                    }
                    break;
                }
                // Unlike getAst this also accepts copies. Each string that the syntax check passes
                // to its last callback is written as one line of the temp .rpgle file, which the
                // client is then asked to open.
                case getSource: {
                    JarikoCompiler compiler = new JarikoCompiler(jarikoLspHandlerHelpers.getContext());
                    EditingDocument editingDocument = documents.getDocument(uri.toString());
                    AtomicReference<File> fileReference = new AtomicReference<>();
                    Path tmpFile = createTempFile(uri, pgmName + "-RAWSOURCE.", ".rpgle", fileReference::set);
                    try (PrintWriter writer = new PrintWriter(fileReference.get(), StandardCharsets.UTF_8)) {
                        if (workDoneProgressFactory != null) {
                            workDoneProgressFactory.report(20, "extracting source...");
                        }
                        compiler.checkSyntax(editingDocument.getSource().toString(), (copyBlocks -> {
                        }), (errorEvent -> {
                        }), writer::println);

                        ShowDocumentParams showDocumentParams = new ShowDocumentParams();
                        showDocumentParams.setUri(tmpFile.toUri().toString());
                        jarikoLspHandlerHelpers.getContext().sendRequestMessage("window/showDocument", showDocumentParams, responseMessage -> {
                        });
                    } catch (Exception e) {
                        LOGGER.error("Error during getting row source", e);
                        sendWindowMessage(e.getMessage(), MessageType.Error);
                    }
                    break;
                }
                // Serializes the stored metadata for the document with Gson. If writing fails the
                // user is told, but showDocument is still sent for the file.
                case getMetadata: {
                    AtomicReference<File> fileReference = new AtomicReference<>();
                    Path tmpFile = createTempFile(uri, pgmName + "-Metadata.", ".json", fileReference::set);
                    DocumentMetadata documentMetadata = jarikoLspHandlerHelpers.getWorkspaceMetadata().getDocumentMetadata(uri);
                    try (Writer out = Files.newBufferedWriter(tmpFile, StandardCharsets.UTF_8)) {
                        out.write(new Gson().toJson(documentMetadata));
                    } catch (IOException e) {
                        LOGGER.error("Error during getting metadata", e);
                        sendWindowMessage(e.getMessage(), MessageType.Error);
                    }
                    ShowDocumentParams showDocumentParams = new ShowDocumentParams();
                    showDocumentParams.setUri(tmpFile.toUri().toString());
                    jarikoLspHandlerHelpers.getContext().sendRequestMessage("window/showDocument", showDocumentParams, responseMessage -> {
                    });
                    break;
                }
                // Sent as a log message to the client rather than as a popup, since the report
                // spans several lines.
                case getSessionInfo: {
                    LogMessageParams sessionInfos = new LogMessageParams();
                    sessionInfos.setType(MessageType.Log);
                    sessionInfos.setMessage(getSessionInfos());
                    jarikoLspHandlerHelpers.getContext().sendLogMessage(sessionInfos);
                    break;
                }
                case getJardisInfo: {
                    jarikoLspHandlerHelpers.sendJardisVersionMetadatas(false);
                    break;
                }
                // Refused while background indexing is on. Otherwise published diagnostics are
                // reset for every known copy and program, then indexing is switched off and the
                // metadata is deleted. The resets must come first because they enumerate URIs from
                // the metadata that is about to be deleted.
                case deleteCache: {
                    sendLogMessage("Deleting documents metadata cache", MessageType.Log);
                    if (jarikoLspHandlerHelpers.getJarikoLinter().isBackgroundIndexing()) {
                        sendWindowMessage("Before you have to " + RemoteCommand.stopBackgroundIndexing.getTitle().toLowerCase(), MessageType.Warning);
                    } else {
                        jarikoLspHandlerHelpers.getWorkspaceMetadata().getCopiesMetadata(copyMetadata -> jarikoLspHandlerHelpers.getJarikoLinter().resetPublishDiagnosticsParams(copyMetadata.getURI()));
                        jarikoLspHandlerHelpers.getWorkspaceMetadata().getProgramsMetadata(programMetadata -> jarikoLspHandlerHelpers.getJarikoLinter().resetPublishDiagnosticsParams(programMetadata.getURI()));
                        jarikoLspHandlerHelpers.getJarikoLinter().setBackgroundIndexing(false);
                        jarikoLspHandlerHelpers.getWorkspaceMetadata().deleteDocumentsMetadata((deletedFile) -> {
                            // Called for each file that could not be deleted; such files are only
                            // logged.
                            LOGGER.warn("Cannot delete: " + deletedFile);
                        });
                        sendWindowMessage("Cache successfully deleted", MessageType.Log);
                    }
                    break;
                }
                case stopBackgroundIndexing: {
                    // The toggle goes through JarikoLspHandler with the session and context rather
                    // than through the linter directly.
                    JarikoLspHandler.setBackgroundIndexing(jarikoLspHandlerHelpers.getJardisSession(), jarikoLspHandlerHelpers.getContext(), false);
                    sendWindowMessage("Background indexing disabled", MessageType.Log);
                    break;
                }
                case startBackgroundIndexing: {
                    JarikoLspHandler.setBackgroundIndexing(jarikoLspHandlerHelpers.getJardisSession(), jarikoLspHandlerHelpers.getContext(), true);
                    sendWindowMessage("Background indexing enabled", MessageType.Log);
                    break;
                }
                case checkIncludingPrograms: {
                    // Unlike the watched-file path, the job invalidates diagnostics itself and
                    // reads the opened document's source when it runs, so edits made after the
                    // command was issued are included.
                    JarikoLinter.submitAsyncSyntaxCheckingJob(jarikoLspHandlerHelpers.getJardisSession(), uri, () -> {
                        jarikoLspHandlerHelpers.getWorkspaceMetadata().invalidateDiagnosticParams(uri);
                        String source = documents.getDocument(uri.toString()).getSource().toString();
                        jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinks(uri, source);
                        jarikoLspHandlerHelpers.getJarikoLinter().checkDocumentSyntax(uri, source);
                    });
                    break;
                }
                case virtualCoachComplete: {
                    // Line and character may arrive as decimal strings, for example "12.0", and
                    // are rounded: "12.0" gives 12 and "4.6" gives 5.
                    Integer line = (int) Math.round(Double.parseDouble("" + params.getArguments()[1]));
                    Integer character = (int) Math.round(Double.parseDouble("" + params.getArguments()[2]));
                    String prompt = "" + params.getArguments()[3];
                    Position start = new Position(line, character);
                    // A zero-width range at the cursor, so the completion is inserted without
                    // replacing any text.
                    Range range = new Range(start, start);
                    EditingDocument editingDocument = documents.getDocument(uri.toString());
                    VirtualCoach virtualCoach = new VirtualCoach(jarikoLspHandlerHelpers.getJardisSession());
                    StringBuilder completion = new StringBuilder();
                    // Text from the completion callback is accumulated and applied as one edit
                    // after complete returns.
                    virtualCoach.complete(LanguageCompletion.rpgle, prompt, completion::append);
                    editingDocument.sendApplyEdit(jarikoLspHandlerHelpers.getContext(), range, completion.toString());
                    break;
                }
                // Reached by a RemoteCommand constant that has no case here; the exception is
                // wrapped by the catch below.
                default: {
                    throw new IllegalArgumentException(remoteCommand + " ");
                }
            }
            return params.getArguments();

        } catch (Exception e) {
            // Any failure reaches the client as HandlingRequestError, and the finally block ends
            // the progress report on both success and failure.
            throw new HandlingRequestError(e);
        } finally {
            if (workDoneProgressFactory != null) {
                workDoneProgressFactory.end("");
            }
        }
    }

    /**
     * The change delta in params is not used. Instead the client is asked for its full folder
     * list, and the callback replaces the session's folders, refreshes the debuggee context, warns
     * if indexing is on, and notifies JarikoLspHandler. Only failures to send the request surface
     * as HandlingRequestError.
     */
    @Override
    public void onDidChangeWorkspaceFolders(DidChangeWorkspaceFoldersParams params) throws HandlingRequestError {
        LOGGER.info("onDidChangeWorkspaceFolders");
        LOGGER.debug("params:{}", params);

        try {
            jarikoLspHandlerHelpers.getContext().sendRequestMessage("workspace/workspaceFolders", null, responseMessage -> {

                // The result is expected to be a list of maps with "uri" and "name" keys; the cast
                // is unchecked.
                final List<Map<String, String>> result = (List<Map<String, String>>) responseMessage.getResult();
                jarikoLspHandlerHelpers.getJardisSession().setUserWorkspaceFolders(result.stream().map(folder -> {
                    return new WorkspaceFolder(folder.get("uri"), folder.get("name"));
                }).collect(Collectors.toList()));

                // Runs after the session already holds the new folder list.
                JarikoLspHandler.refreshJarikoDebuggeeContext(jarikoLspHandlerHelpers.getContext());

                if (jarikoLspHandlerHelpers.getJarikoLinter().isBackgroundIndexing()) {
                    sendWindowMessage("Background indexing stopped, if you want to enable you need click on " + RemoteCommand.startBackgroundIndexing.getTitle(), MessageType.Log);
                }

                JarikoLspHandler.onChangeWorkspaceFolders(jarikoLspHandlerHelpers.getJardisSession(), jarikoLspHandlerHelpers.getContext());
            });
        } catch (IOException e) {
            throw new HandlingRequestError(e);
        }
    }

    /**
     * Sends a log message to the client. IO failures are logged instead of thrown, so the calling
     * command continues.
     */
    private void sendLogMessage(String message, MessageType messageType) {
        LogMessageParams logMessageParams = new LogMessageParams();
        logMessageParams.setType(messageType);
        logMessageParams.setMessage(message);
        try {
            jarikoLspHandlerHelpers.getContext().sendLogMessage(logMessageParams);
        } catch (IOException e) {
            LOGGER.error("Cannot send message: " + logMessageParams.getMessage());
        }
    }

    /**
     * Shows a message in the client window. As with sendLogMessage, IO failures are only logged.
     */
    private void sendWindowMessage(String message, MessageType messageType) {
        ShowMessageParams messageParams = new ShowMessageParams();
        messageParams.setType(messageType);
        messageParams.setMessage(message);
        try {
            jarikoLspHandlerHelpers.getContext().sendWindowShowMessage(messageParams);
        } catch (IOException e) {
            LOGGER.error("Cannot send message: " + messageParams.getMessage());
        }
    }

    /**
     * Builds the multi-line report for getSessionInfo from session fields and the debuggee
     * context's program finders.
     */
    private String getSessionInfos() {
        StringBuilder sb = new StringBuilder();
        sb.append("** Your session infos").append("\n");
        sb.append("osUser: ").append(jarikoLspHandlerHelpers.getJardisSession().getOsUser()).append("\n");
        sb.append("user: ").append(jarikoLspHandlerHelpers.getJardisSession().getUser()).append("\n");
        sb.append("env: ").append(jarikoLspHandlerHelpers.getJardisSession().getEnv()).append("\n");
        sb.append("userWorkspaceNames: ").append(jarikoLspHandlerHelpers.getJardisSession().getUserWorkspaceNames()).append("\n");
        sb.append("userWorkspaceFolders: ").append(jarikoLspHandlerHelpers.getJardisSession().getUserWorkspaceFoldersPaths()).append("\n");
        JarikoDebugeeContext jarikoDebugeeContext = JarikoLspHandler.getJarikoDebugeeContext(jarikoLspHandlerHelpers.getContext());
        String rpgFolder = jarikoLspHandlerHelpers.getJardisSession().getPathByLanguageId().apply(JardisConsts.LanguageId.RPG);
        sb.append("pathForRpg: ").append(rpgFolder).append("\n");
        sb.append("** Program finders:").append("\n");
        // Only directory-based finders are listed. User finders are labelled "workspace" and the
        // rest "provided", and the "directory: " prefix is stripped from each finder's text.
        jarikoDebugeeContext.getProgramFinders().stream()
                .filter(rpgProgramFinder -> rpgProgramFinder instanceof DirRpgProgramFinder)
                .forEach(rpgProgramFinder -> {
                    if (rpgProgramFinder instanceof UserProgramFinder) {
                        sb.append("workspace: ");
                    } else {
                        sb.append("provided: ");
                    }
                    sb.append(rpgProgramFinder.toString().replace("directory: ", "")).append("\n");
                });
        sb.append("*************************************************").append("\n");
        return sb.toString();
    }
}
