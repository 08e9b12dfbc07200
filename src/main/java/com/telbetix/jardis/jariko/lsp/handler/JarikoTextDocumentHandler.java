/*
 * Serves the language server's text-document requests: open, change, close and save notifications,
 * snippet completion, code actions and document links. Open buffers live in an OpenedDocuments
 * registry that the constructor also publishes on the shared context. Opening creates an
 * EditingProgram or EditingCopy depending on JarikoUtils.isCopy, and change events are then
 * applied to that object. Open and save both schedule an async job that builds document links and
 * checks syntax on the given text. Save also persists the text through the WorkspaceMgr.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.lsp.handler.HandlingRequestError;
import com.telbetix.jardis.core.lsp.handler.TextDocumentHandler;
import com.telbetix.jardis.core.lsp.model.CodeAction;
import com.telbetix.jardis.core.lsp.model.CodeActionParams;
import com.telbetix.jardis.core.lsp.model.Command;
import com.telbetix.jardis.core.lsp.model.CompletionItem;
import com.telbetix.jardis.core.lsp.model.CompletionList;
import com.telbetix.jardis.core.lsp.model.CompletionParams;
import com.telbetix.jardis.core.lsp.model.DidChangeTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidCloseTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidOpenTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidSaveTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DocumentLink;
import com.telbetix.jardis.core.lsp.model.DocumentLinkParams;
import com.telbetix.jardis.core.lsp.model.InsertTextFormat;
import com.telbetix.jardis.core.lsp.model.MarkupContent;
import com.telbetix.jardis.core.lsp.model.MarkupKind;
import com.telbetix.jardis.core.lsp.model.TextDocumentContentChangeEvent;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.lsp.model.RemoteCommand;
import com.telbetix.jardis.jariko.lsp.model.Snippet;
import com.telbetix.jardis.jariko.lsp.model.WorkspaceMgr;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarikoTextDocumentHandler implements TextDocumentHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JarikoTextDocumentHandler.class);
    private final WorkspaceMgr workspaceMgr;
    /**
     * The single registry of open buffers; change, save and document-link requests all read from
     * it.
     */
    private final OpenedDocuments openedDocuments = new OpenedDocuments();
    private final JarikoLspHandlerHelpers jarikoLspHandlerHelpers;

    public JarikoTextDocumentHandler(JarikoLspHandlerHelpers jarikoLspHandlerHelpers) {
        // Registers the same OpenedDocuments instance under a context attribute so code holding
        // only the context reaches these buffers.
        jarikoLspHandlerHelpers.getContext().putAttribute(JarikoLspHandler.OPENED_DOCUMENTS, openedDocuments);
        workspaceMgr = JarikoUtils.createWorkspaceMgr(jarikoLspHandlerHelpers.getContext(), jarikoLspHandlerHelpers.getJardisSession());
        this.jarikoLspHandlerHelpers = jarikoLspHandlerHelpers;
    }

    @Override
    public CompletionList onCompletion(CompletionParams completionParams) {
        LOGGER.info("onCompletion");
        LOGGER.debug("params:{}", completionParams);
        // Built on each call, so no formatter instance is shared between requests; it renders the
        // current day as two-digit day, month and year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ITALY);
        CompletionList completionList = new CompletionList();
        List<CompletionItem> items = new ArrayList<>();
        // Snippets are only offered when the cursor column is at most 10; at column 12, for
        // example, the loop is skipped and an empty list is returned.
        if (completionParams.getPosition().getCharacter() <= 10) {
            // Each snippet becomes one completion item in snippet format, with every #date#
            // placeholder replaced by today's date.
            for (Snippet snippet : new SnippetsMgr().getSnippets()) {
                CompletionItem completionItem = new CompletionItem(snippet.getTitle());
                items.add(completionItem);
                completionItem.setInsertTextFormat(InsertTextFormat.Snippet);
                completionItem
                        .setInsertText(snippet.getInsertText().replaceAll("#date#", sdf.format(new Date())));
                // Without a multiline flag, ^ matches only at the start of the whole text, so just
                // the first line loses exactly five leading spaces. Insert text beginning with
                // seven spaces keeps two.
                if (completionParams.getPosition().getCharacter() == 5) {
                    completionItem.setInsertText(completionItem.getInsertText().replaceAll("^ {5}", ""));
                }
                // Documentation is attached as markdown only when the snippet provides some.
                if (snippet.getDocumentation() != null) {
                    MarkupContent markupContent = new MarkupContent();
                    completionItem.setDocumentation(markupContent);
                    markupContent.setKind(MarkupKind.markdown);
                    markupContent.setValue(snippet.getDocumentation());
                }
                completionList.setItems(items);
            }
        }
        return completionList;
    }

    @Override
    public CompletionItem onCompletionResolve(CompletionItem completionItem) {
        LOGGER.info("onCompletionResolve");
        LOGGER.debug("params:{}", completionItem);
        return completionItem;
    }

    @Override
    public void onTextDocumentDidOpen(DidOpenTextDocumentParams params) throws HandlingRequestError {
        LOGGER.info("onTextDocumentDidOpen");
        LOGGER.debug("params:{}", params);
        try {
            URI uri = URI.create(params.getTextDocument().getUri());
            String text = params.getTextDocument().getText();
            // The supplier picks the document model from the URI, so copies and programs get
            // different change handling later.
            openedDocuments.openDocument(uri.toString(), () -> {
                if (!JarikoUtils.isCopy(uri)) {
                    return new EditingProgram(uri.toString(), text);
                } else {
                    return new EditingCopy(uri.toString(), text);
                }
            });
            // Copies are only checked when the session flag asks for it; programs are always
            // checked. The job uses the text as sent on open.
            if (!JarikoUtils.isCopy(uri) || jarikoLspHandlerHelpers.getJardisSession().isCheckSyntaxOfProgramsIncludingCopyOnCopyChanged()) {
                JarikoLinter.submitAsyncSyntaxCheckingJob(jarikoLspHandlerHelpers.getJardisSession(), uri, () -> {
                    jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinks(uri, text);
                    jarikoLspHandlerHelpers.getJarikoLinter().checkDocumentSyntax(uri, text);
                });
            }
        } catch (Exception e) {
            // Every failure, including an IllegalArgumentException from URI.create on a malformed
            // URI, reaches the caller as a HandlingRequestError.
            throw new HandlingRequestError(e);
        }
    }

    @Override
    public void onTextDocumentDidChange(DidChangeTextDocumentParams params) throws HandlingRequestError {
        LOGGER.info("onTextDocumentDidChange");
        LOGGER.debug("params:{}", params);
        // Events are applied in the order received, as LSP requires, because each range refers to
        // the text left by the previous event.
        for (TextDocumentContentChangeEvent textDocumentContentChangeEvent : params.getContentChanges()) {
            // Relies on didOpen having registered this URI first; the lookup is repeated for each
            // event.
            EditingDocument openedDocument = openedDocuments.getDocument(params.getTextDocument().getUri());
            try {
                // Passes the range and replacement text to the document model; an IOException
                // stops the loop, leaving later events unapplied.
                openedDocument.onTextDocumentContentChangeEvent(jarikoLspHandlerHelpers.getContext(),
                        textDocumentContentChangeEvent.getRange(), textDocumentContentChangeEvent.getText());
            } catch (IOException e) {
                throw new HandlingRequestError(e);
            }
            LOGGER.debug("{}", textDocumentContentChangeEvent);
        }
    }

    @Override
    public void onTextDocumentDidClose(DidCloseTextDocumentParams params) {
        LOGGER.info("onTextDocumentDidClose");
        LOGGER.debug("params:{}", params);
        openedDocuments.closeDocument(params.getTextDocument().getUri());
    }

    @Override
    public void onTextDocumentDidSave(DidSaveTextDocumentParams params) throws HandlingRequestError {
        try {
            LOGGER.info("onTextDocumentDidSave");
            LOGGER.debug("params:{}", params);
            URI uri = URI.create(params.getTextDocument().getUri());
            EditingDocument editingDocument = openedDocuments.getDocument(params.getTextDocument().getUri());
            // Order on save: mark the document for checking, restore its editing status, drop
            // cached diagnostic parameters, persist, then schedule the check.
            editingDocument.setCheckingSyntax(true);
            LOGGER.debug("onTextDocumentDidSave - set checking syntax to true for uri: {}", uri);
            editingDocument.restoreEditingStatus();
            jarikoLspHandlerHelpers.getWorkspaceMetadata().invalidateDiagnosticParams(uri);
            // The text saved and checked comes from the save notification, not from the in-memory
            // buffer.
            String text = params.getText();
            workspaceMgr.save(uri, text);
            // Same rule as on open: copies are rechecked only when the session flag is set.
            if (!JarikoUtils.isCopy(uri) || jarikoLspHandlerHelpers.getJardisSession()
                    .isCheckSyntaxOfProgramsIncludingCopyOnCopyChanged()) {
                JarikoLinter.submitAsyncSyntaxCheckingJob(jarikoLspHandlerHelpers.getJardisSession(), uri, () -> {
                    jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinks(uri, text);
                    jarikoLspHandlerHelpers.getJarikoLinter().checkDocumentSyntax(uri, text);
                });
            }
        } catch (Exception e) {
            throw new HandlingRequestError(e);
        }
    }

    @Override
    public List<CodeAction> onTextDocumentCodeAction(CodeActionParams params) {
        LOGGER.info("onTextDocumentCodeAction");
        LOGGER.debug("params:{}", params);
        // The URI only decides whether the copy-specific command is offered.
        URI uri = URI.create(params.getTextDocument().getUri());
        List<CodeAction> actions = new ArrayList<>();
        RemoteCommand.getAvailableCommands(remoteCommand -> {
            // Read inside the filter, so each command is tested against the current indexing
            // state.
            boolean backgroundIndexing = jarikoLspHandlerHelpers.getJarikoLinter().isBackgroundIndexing();
            // Stop is offered only while background indexing runs and start only when it does not.
            // The including-programs check appears only for copies when the session flag is off;
            // virtualCoachComplete is never offered; all other commands always are.
            switch (remoteCommand) {
                case stopBackgroundIndexing:
                    return backgroundIndexing;
                case startBackgroundIndexing:
                    return !backgroundIndexing;
                case checkIncludingPrograms:
                    return JarikoUtils.isCopy(uri) && !jarikoLspHandlerHelpers.getJardisSession().isCheckSyntaxOfProgramsIncludingCopyOnCopyChanged();
                case virtualCoachComplete:
                    return false;
                default:
                    return true;
            }
        }).forEach(remoteCommand -> {
            CodeAction codeAction = new CodeAction();
            actions.add(codeAction);
            codeAction.setTitle(remoteCommand.getTitle());
            codeAction.setKind(remoteCommand.getCodeActionKind());
            Command<String> command = new Command<>();
            codeAction.setCommand(command);
            command.setCommand(remoteCommand.getCommand());
            command.setArguments(Arrays.asList(params.getTextDocument().getUri(),
                    "" + params.getRange().getStart().getLine(),
                    "" + params.getRange().getEnd().getLine()));
        });
        return actions;
    }

    @Override
    public List<DocumentLink> onTextDocumentDocumentLink(DocumentLinkParams params) {
        LOGGER.info("onTextDocumentDocumentLink");
        LOGGER.debug("params:{}", params);
        // An open buffer wins over the stored file, so links match unsaved edits; a null lookup
        // falls back to reading the URI.
        EditingDocument editingDocument = openedDocuments.getDocument(params.getTextDocument().getUri());
        URI uri = URI.create(params.getTextDocument().getUri());
        try {
            String text = editingDocument != null ?
                            editingDocument.getSource().toString() :
                            JarikoUtils.readUri(uri);
            return jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinks(uri, text);
        } catch (IOException e) {
            LOGGER.error("Cannot create document links", e);
            return Collections.emptyList();
        }
    }

    @Override
    public DocumentLink onDocumentLinkResolve(DocumentLink documentLink) {
        LOGGER.info("onDocumentLinkResolve");
        LOGGER.debug("params:{}", documentLink);
        // The link data is cast to a String name, so links must carry a String in their data. A
        // null target leaves the link unchanged.
        String name = (String) documentLink.getData();
        URI target = jarikoLspHandlerHelpers.getDocumentLinkProvider().createDocumentLinkTarget(name);
        if (target != null) {
            documentLink.setTarget(target.toString());
        }
        return documentLink;
    }
}
