// Stand-in for the Jardis server framework (LSP/DAP over TCP): the "workspace/*" messages.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.lsp.model.CreateFilesParams;
import com.telbetix.jardis.core.lsp.model.DeleteFilesParams;
import com.telbetix.jardis.core.lsp.model.DidChangeWatchedFilesParams;
import com.telbetix.jardis.core.lsp.model.DidChangeWorkspaceFoldersParams;
import com.telbetix.jardis.core.lsp.model.ExecuteCommandParams;
import com.telbetix.jardis.core.lsp.model.RenameFilesParams;
import com.telbetix.jardis.core.lsp.model.WorkspaceEdit;

public interface WorkspaceHandler {

    WorkspaceEdit onWillCreateFiles(CreateFilesParams createFilesParams);

    void onDidCreateFiles(CreateFilesParams createFilesParams);

    WorkspaceEdit onWillRenameFiles(RenameFilesParams renameFilesParams);

    void onDidRenameFiles(RenameFilesParams renameFilesParams) throws HandlingRequestError;

    void onDidChangeWatchedFiles(DidChangeWatchedFilesParams params);

    WorkspaceEdit onWillDeleteFiles(DeleteFilesParams deleteFilesParams);

    void onDidDeleteFiles(DeleteFilesParams deleteFilesParams);

    Object onExecuteCommand(ExecuteCommandParams params) throws HandlingRequestError;

    void onDidChangeWorkspaceFolders(DidChangeWorkspaceFoldersParams params) throws HandlingRequestError;
}
