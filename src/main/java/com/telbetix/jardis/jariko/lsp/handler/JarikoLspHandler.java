/*
 * Wires the Jariko language server for one session and keeps its shared state as attributes of the
 * `Context`. `init` stores the `Context`. `startJardisSession` then runs the start callback and
 * validates the session. It registers lazily built workspace metadata and a debuggee-context
 * factory, creates the helpers and both sub-handlers, and builds the first debuggee context.
 * `onInitialize` advertises capabilities, and `onInitialized` registers for `rpgle`, sends version
 * info and may start background indexing. The static methods read and replace the same attributes,
 * so they rely on `startJardisSession` having run first.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.handler.HandlingRequestError;
import com.telbetix.jardis.core.lsp.handler.LspHandler;
import com.telbetix.jardis.core.lsp.handler.LspHandlersUtils;
import com.telbetix.jardis.core.lsp.handler.LspServiceWorkers;
import com.telbetix.jardis.core.lsp.handler.TextDocumentHandler;
import com.telbetix.jardis.core.lsp.handler.WorkspaceHandler;
import com.telbetix.jardis.core.lsp.model.CancelParams;
import com.telbetix.jardis.core.lsp.model.CodeActionOptions;
import com.telbetix.jardis.core.lsp.model.DocumentLinkOptions;
import com.telbetix.jardis.core.lsp.model.ExecuteCommandOptions;
import com.telbetix.jardis.core.lsp.model.InitializeParams;
import com.telbetix.jardis.core.lsp.model.InitializeResult;
import com.telbetix.jardis.core.lsp.model.InitializedParams;
import com.telbetix.jardis.core.lsp.model.RegistrationParams;
import com.telbetix.jardis.jariko.commons.JarikoLanguageConfig;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.lsp.model.RemoteCommand;
import com.telbetix.jardis.jariko.lsp.model.WorkspaceMetadataConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarikoLspHandler implements LspHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoLspHandler.class);

    /**
     * Keys are prefixed with this class name so they cannot clash with other attributes stored in
     * the same shared `Context`.
     */
    private static final String JARIKO_DEBUGGE_CONTEXT = JarikoLspHandler.class.getName() + ".JARIKO_DEBUGGE_CONTEXT";
    private static final String JARIKO_DEBUGGE_CONTEXT_SUPPPLIER = JarikoLspHandler.class.getName() + ".JARIKO_DEBUGGE_CONTEXT_SUPPPLIER"; //NOSONAR
    private static final String WORKSPACE_METADATA_SUPPLIER = JarikoLspHandler.class.getName() + ".WORKSPACE_METADATA_SUPPLIER";
    private static final String WORKSPACE_METADATA = JarikoLspHandler.class.getName() + ".WORKSPACE_METADATA";
    private static final String JARIKO_LSP_HANDLER_HELPERS = JarikoLspHandler.class.getName() + ".JARIKO_LSP_HANDLER_HELPERS";

    /**
     * Package-private and only read in this file, through `getOpenedDocuments`; whatever puts this
     * attribute lives outside this class.
     */
    static final String OPENED_DOCUMENTS = JarikoLspHandler.class.getName() + ".OPENED_DOCUMENTS";

    /**
     * These handler fields stay null until `startJardisSession` runs, so both getters return null
     * if called earlier.
     */
    private JarikoTextDocumentHandler textDocumentHandler;
    private JarikoWorkspaceHandler workspaceHandler;
    private Context context;
    private JardisSession jardisSession;
    private JarikoLspHandlerHelpers jarikoLspHandlerHelpers;

    @Override
    public TextDocumentHandler getTextDocumentHandler() {
        return textDocumentHandler;
    }

    @Override
    public WorkspaceHandler getWorkspaceHandler() {
        return workspaceHandler;
    }

    @Override
    public void init(Context context) {
        LOGGER.info("Initializing context");
        LOGGER.debug("context: {}", context);
        this.context = context;
    }

    @Override
    public void startJardisSession(JardisSession jardisSession) {
        LOGGER.info("startJardisSession");
        LOGGER.debug("jardisSession:{}", jardisSession);
        // The start callback runs before the session is stored or validated, so it still runs even
        // if validation then throws.
        JarikoUtils.getJarikoLanguageConfig(context).getJardisCallbackHandlers().getOnStartLspSession().apply(jardisSession);

        this.jardisSession = jardisSession;
        JarikoUtils.validateJardisSession(context, jardisSession);

        // Memoizes the metadata in the context. The first call builds it from the session's
        // workspace folder paths, and later calls reuse it until `onChangeWorkspaceFolders` sets
        // the attribute back to null, which makes the next call rebuild it.
        Supplier<WorkspaceMetadata> workspaceMetadataSupplier = () -> {
            if (context.getAttribute(WORKSPACE_METADATA) == null) {
                WorkspaceMetadataConfig workspaceMetadataConfig = new WorkspaceMetadataConfig(
                        jardisSession.getUserWorkspaceFoldersPaths());
                context.putAttribute(WORKSPACE_METADATA, WorkspaceMetadata.getInstance(workspaceMetadataConfig));
            }
            return (WorkspaceMetadata) context.getAttribute(WORKSPACE_METADATA);
        };
        context.putAttribute(WORKSPACE_METADATA_SUPPLIER, workspaceMetadataSupplier);

        // The helpers get this same supplier rather than a built value, so they see rebuilt
        // metadata after a folder change.
        jarikoLspHandlerHelpers = new JarikoLspHandlerHelpers(context, jardisSession, workspaceMetadataSupplier);
        context.putAttribute(JARIKO_LSP_HANDLER_HELPERS, jarikoLspHandlerHelpers);

        textDocumentHandler = new JarikoTextDocumentHandler(jarikoLspHandlerHelpers);
        workspaceHandler = new JarikoWorkspaceHandler(jarikoLspHandlerHelpers);

        // Every call builds a brand new debuggee context. Keeping the factory in the context lets
        // `refreshJarikoDebuggeeContext` rebuild it later with only a `Context` at hand.
        Supplier<JarikoDebugeeContext> jarikoDebugeeContextSupplier = () -> {
            JarikoLanguageConfig config = JarikoUtils.getJarikoLanguageConfig(context);
            JarikoDebugeeContext jarikoDebugeeContext = config.createLaunchedProgramContext(jardisSession);
            // Remove all user program finders. They are added again at the top of the list shortly.
            JarikoUtils.removeUserProgramFinders(jarikoDebugeeContext.getProgramFinders());
            // Now add the paths of the user workspace
            JarikoUtils.addUserPathsOnTheTopOfProgramFinders(jarikoDebugeeContext.getProgramFinders(), config.getLocalWorkspace(),
                    jardisSession);
            // Update ReloadConfig
            JarikoUtils.updateReloadConfig(jarikoDebugeeContext.getConfiguration(), config.getLocalWorkspace(), jardisSession);
            return jarikoDebugeeContext;
        };
        context.putAttribute(JARIKO_DEBUGGE_CONTEXT_SUPPPLIER, jarikoDebugeeContextSupplier);

        // Built eagerly once, so `getJarikoDebugeeContext` returns a value right after session
        // start rather than null.
        refreshJarikoDebuggeeContext(context);
    }

    @Override
    public InitializeResult onInitialize(InitializeParams initializeParams) {
        LOGGER.info("onInitialize");
        LOGGER.debug("initializeParams:{}", initializeParams);
        InitializeResult initializeResult = new InitializeResult();
        // Base capabilities come from the client's params; the lines below then replace or add the
        // command, code action and document link providers.
        initializeResult.setCapabilities(LspHandlersUtils.createServerCapabilities(initializeParams));
        // install supports for custom commands
        initializeResult.getCapabilities().setExecuteCommandProvider(new ExecuteCommandOptions());
        initializeResult.getCapabilities().getExecuteCommandProvider().setCommands(RemoteCommand.getCommands());
        initializeResult.getCapabilities().setCodeActionProvider(new CodeActionOptions());
        initializeResult.getCapabilities().getCodeActionProvider().setCodeActionKinds(RemoteCommand.getCodeActionKinds());
        // supports for document links
        initializeResult.getCapabilities().setDocumentLinkProvider(new DocumentLinkOptions(true));

        return initializeResult;
    }

    @Override
    public void onInitialized(InitializedParams initializedParams) throws HandlingRequestError {
        LOGGER.info("onInitialized");
        LOGGER.debug("initializedParams:{}", initializedParams);
        // Each registration id comes from `context.nextId()`; the registration targets the `rpgle`
        // language only.
        RegistrationParams registrationParams = LspHandlersUtils.createRegistrationParams(() -> context.nextId(),
                Collections.singletonList("rpgle"));
        try {
            // The response handler is empty, so the client's reply to the registration is ignored.
            context.sendRequestMessage("client/registerCapability", registrationParams, t -> {
            });

            // Send the version and brief information to the client
            jarikoLspHandlerHelpers.sendJardisVersionMetadatas(true);

            // Check if background indexing is enabled
            if (this.jardisSession.isEnableBackgroundIndexing()) {
                // Refresh diagnostics on off-handed documents. It is executed asynchronously in background because it may
                // take a long time for large projects
                jarikoLspHandlerHelpers.getJarikoLinter().setBackgroundIndexing(true);
                // The job runs asynchronously, so `onInitialized` returns before indexing
                // finishes.
                JarikoLinter.submitAsyncRefreshDiagnosticParamsJob(jardisSession, () -> {
                    // Wait for 2 sec, open documents must be processed before
                    try {
                        // If interrupted, the error is logged and the job goes on without the full
                        // delay.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        LOGGER.error("Cannot sleep", e);
                    }
                    // Keep trace of already processed program. Open document were already processed
                    Set<URI> alreadyRefreshedPrograms = new HashSet<URI>();
                    // Process programs used in open documents
                    jarikoLspHandlerHelpers.getJarikoLinter().refreshDiagnosticParams(alreadyRefreshedPrograms::add);
                    // Process programs of the whole workspaces
                    jarikoLspHandlerHelpers.getJarikoLinter().refreshDiagnosticParamsOfWholeWorkspaces(alreadyRefreshedPrograms);
                });
            }
        } catch (IOException e) {
            // Any `IOException` from sending the registration or the version messages reaches the
            // caller as a `HandlingRequestError`.
            throw new HandlingRequestError(e);
        }
    }

    @Override
    public void cleanup() {
        LspServiceWorkers.stopAllCompletables(jardisSession);
    }

    @Override
    public void onCancelRequest(CancelParams cancelParams) {
        // Only logs; no running work is cancelled here.
        LOGGER.info("onCancelRequest");
        LOGGER.debug("cancelParams:{}", cancelParams);
    }

    // region [Static utility methods]

    static void refreshJarikoDebuggeeContext(Context context) {
        // Replaces the stored context with a fresh one from the factory; anyone holding the old
        // instance keeps the stale one.
        context.putAttribute(JARIKO_DEBUGGE_CONTEXT, createJarikoDebugeeContext(context));
    }

    static JarikoDebugeeContext getJarikoDebugeeContext(Context context) {
        // Returns null until `startJardisSession` has stored the first context.
        return (JarikoDebugeeContext) context.getAttribute(JARIKO_DEBUGGE_CONTEXT);
    }

    static JarikoDebugeeContext createJarikoDebugeeContext(Context context) {
        return ((Supplier<JarikoDebugeeContext>) context.getAttribute(JARIKO_DEBUGGE_CONTEXT_SUPPPLIER)).get();
    }

    /**
     * Clearing the cached metadata makes the next supplier call rebuild it from the session's
     * current folder paths. Indexing is switched off here and not restarted; callers must call
     * `setBackgroundIndexing` with `true` to resume it.
     */
    static void onChangeWorkspaceFolders(JardisSession jardisSession, Context context) {
        // Remove also the workspace metadata to reflect the changes
        context.putAttribute(WORKSPACE_METADATA, null);
        // Stop background indexing
        setBackgroundIndexing(jardisSession, context, false);
    }

    /**
     * Depends on `startJardisSession` having stored the helpers attribute. Unlike the job in
     * `onInitialized`, the enable branch starts its job without the two-second wait.
     */
    static void setBackgroundIndexing(JardisSession jardisSession, Context context, boolean enable) {
        JarikoLspHandlerHelpers lspHandlerHelpers = ((JarikoLspHandlerHelpers) context.getAttribute(JARIKO_LSP_HANDLER_HELPERS));
        JarikoLinter jarikoLinter = lspHandlerHelpers.getJarikoLinter();
        if (enable) {
            // Restart background indexing. Refresh diagnostics on off-handed documents in background
            jarikoLinter.setBackgroundIndexing(true);
            JarikoLinter.submitAsyncRefreshDiagnosticParamsJob(jardisSession,
                    () -> {
                        // Keep trace of already processed program. Open document were already processed
                        Set<URI> alreadyRefreshedPrograms = new HashSet<URI>();
                        // The first pass records each program it handles into the set through
                        // `add`. The whole-workspace pass then receives that set of programs
                        // already handled.
                        jarikoLinter.refreshDiagnosticParams(alreadyRefreshedPrograms::add);
                        jarikoLinter.refreshDiagnosticParamsOfWholeWorkspaces(alreadyRefreshedPrograms);
                    });
        } else {
            // Terminate background indexing
            jarikoLinter.setBackgroundIndexing(false);
        }
    }

    static OpenedDocuments getOpenedDocuments(Context context) {
        // Unchecked cast of an attribute stored outside this class; returns whatever was stored
        // under `OPENED_DOCUMENTS`.
        return (OpenedDocuments) context.getAttribute(OPENED_DOCUMENTS);
    }

    // endregion
}
