/*
 * Groups the per-session collaborators shared by the text-document and workspace handlers. They
 * are the context, the session and the workspace metadata supplier, plus a link provider and a
 * linter built from them. The linter reaches the link provider through a supplier over the same
 * instance. It also sends the version banner to the client as a log message, with an optional
 * popup.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.JardisUtils;
import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.model.LogMessageParams;
import com.telbetix.jardis.core.lsp.model.MessageType;
import com.telbetix.jardis.core.lsp.model.ShowMessageParams;

import java.io.IOException;
import java.util.Map;
import java.util.function.Supplier;

public class JarikoLspHandlerHelpers {

    private final Context context;
    private final JardisSession jardisSession;
    private final JarikoLinter jarikoLinter;
    private final DocumentLinkProvider documentLinkProvider;
    /**
     * Kept as a supplier so each `getWorkspaceMetadata` call picks up metadata rebuilt after a
     * workspace folder change.
     */
    private final Supplier<WorkspaceMetadata> workspaceMetadata;

    public JarikoLspHandlerHelpers(Context context, JardisSession jardisSession,
            Supplier<WorkspaceMetadata> workspaceMetadataSupplier) {
        super();
        this.context = context;
        this.jardisSession = jardisSession;
        this.workspaceMetadata = workspaceMetadataSupplier;
        // The link provider is built before the linter, so the linter's supplier returns a set
        // provider once construction ends.
        this.documentLinkProvider = new DocumentLinkProvider(this.context, jardisSession, workspaceMetadataSupplier);
        this.jarikoLinter = new JarikoLinter(this.context, jardisSession, workspaceMetadataSupplier, () -> documentLinkProvider);
    }

    public Context getContext() {
        return context;
    }

    public JardisSession getJardisSession() {
        return jardisSession;
    }

    public JarikoLinter getJarikoLinter() {
        return jarikoLinter;
    }

    public DocumentLinkProvider getDocumentLinkProvider() {
        return documentLinkProvider;
    }

    public WorkspaceMetadata getWorkspaceMetadata() {
        return workspaceMetadata.get();
    }

    /**
     * Both messages are always built. The popup is sent only when the flag is true, while the log
     * message is sent every time.
     */
    void sendJardisVersionMetadatas(boolean sendAlsoWelcomeMessage) throws IOException {
        ShowMessageParams welcome = new ShowMessageParams();
        welcome.setType(MessageType.Info);
        LogMessageParams logMessageParams = new LogMessageParams();
        logMessageParams.setType(MessageType.Log);
        // Retrieve Jardis version metadatas
        Map<JardisUtils.JardisVersionMetadata, String> jardisVersionMetadatas = JardisUtils.getJardisVersionMetadatas();
        // An empty metadata map gives the same developing-mode text for both messages.
        if (jardisVersionMetadatas.isEmpty()) {
            welcome.setMessage("Jardis developing mode connected");
            logMessageParams.setMessage("Jardis developing mode connected");
        } else {
            welcome.setMessage("Jardis " + jardisVersionMetadatas.get(JardisUtils.JardisVersionMetadata.Version) + " connected");
            // The log text is three CRLF-joined lines, for example `Jardis 2.1 connected`,
            // `Branch: main`, `Revision: abc`; a missing key prints as `null`.
            String message = new StringBuilder().append("Jardis ").append(jardisVersionMetadatas.get(JardisUtils.JardisVersionMetadata.Version))
                    .append(" connected").append("\r\n").append("Branch: ")
                    .append(jardisVersionMetadatas.get(JardisUtils.JardisVersionMetadata.Branch)).append("\r\n").append("Revision: ")
                    .append(jardisVersionMetadatas.get(JardisUtils.JardisVersionMetadata.Revision)).toString();
            logMessageParams.setMessage(message);
        }
        if (sendAlsoWelcomeMessage) {
            context.sendWindowShowMessage(welcome);
        }
        // A failed popup send throws `IOException` before this line, so the log message is then
        // not sent.
        context.sendLogMessage(logMessageParams);
    }
}
