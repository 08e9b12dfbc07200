// Stand-in for the Jardis server framework (LSP/DAP over TCP): the "textDocument/*" messages.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.lsp.model.CodeAction;
import com.telbetix.jardis.core.lsp.model.CodeActionParams;
import com.telbetix.jardis.core.lsp.model.CompletionItem;
import com.telbetix.jardis.core.lsp.model.CompletionList;
import com.telbetix.jardis.core.lsp.model.CompletionParams;
import com.telbetix.jardis.core.lsp.model.DidChangeTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidCloseTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidOpenTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DidSaveTextDocumentParams;
import com.telbetix.jardis.core.lsp.model.DocumentLink;
import com.telbetix.jardis.core.lsp.model.DocumentLinkParams;

import java.util.List;

public interface TextDocumentHandler {

    CompletionList onCompletion(CompletionParams completionParams);

    CompletionItem onCompletionResolve(CompletionItem completionItem);

    void onTextDocumentDidOpen(DidOpenTextDocumentParams params) throws HandlingRequestError;

    void onTextDocumentDidChange(DidChangeTextDocumentParams params) throws HandlingRequestError;

    void onTextDocumentDidClose(DidCloseTextDocumentParams params);

    void onTextDocumentDidSave(DidSaveTextDocumentParams params) throws HandlingRequestError;

    List<CodeAction> onTextDocumentCodeAction(CodeActionParams params);

    List<DocumentLink> onTextDocumentDocumentLink(DocumentLinkParams params);

    DocumentLink onDocumentLinkResolve(DocumentLink documentLink);
}
