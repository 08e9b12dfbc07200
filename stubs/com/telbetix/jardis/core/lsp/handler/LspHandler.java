// Stand-in for the Jardis server framework (LSP/DAP over TCP): the handler of one LSP connection.
// The server calls init, then startJardisSession with the session of "initialize", then the
// methods of the messages, and cleanup when the connection ends.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.lsp.model.CancelParams;
import com.telbetix.jardis.core.lsp.model.InitializeParams;
import com.telbetix.jardis.core.lsp.model.InitializeResult;
import com.telbetix.jardis.core.lsp.model.InitializedParams;

public interface LspHandler {

    TextDocumentHandler getTextDocumentHandler();

    WorkspaceHandler getWorkspaceHandler();

    void init(Context context);

    void startJardisSession(JardisSession jardisSession);

    InitializeResult onInitialize(InitializeParams initializeParams);

    void onInitialized(InitializedParams initializedParams) throws HandlingRequestError;

    void cleanup();

    void onCancelRequest(CancelParams cancelParams);
}
