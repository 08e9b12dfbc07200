// Stand-in for the Jardis server framework (LSP/DAP over TCP): the capabilities every Jardis
// language server has, and the dynamic registration of watched files.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.lsp.model.InitializeParams;
import com.telbetix.jardis.core.lsp.model.Registration;
import com.telbetix.jardis.core.lsp.model.RegistrationParams;
import com.telbetix.jardis.core.lsp.model.ServerCapabilities;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class LspHandlersUtils {

    /**
     * Incremental text sync with the text on save, completion, workspace folders and file
     * operations.
     */
    public static ServerCapabilities createServerCapabilities(InitializeParams params) {
        ServerCapabilities capabilities = new ServerCapabilities();
        capabilities.setTextDocumentSync(Map.of("openClose", true, "change", 2, "save", Map.of("includeText", true)));
        capabilities.setCompletionProvider(Map.of("resolveProvider", true));
        Map<String, Object> files = Map.of("filters", List.of(Map.of("pattern", Map.of("glob", "**/*"))));
        capabilities.setWorkspace(Map.of("workspaceFolders", Map.of("supported", true, "changeNotifications", true),
                "fileOperations", Map.of("didCreate", files, "willCreate", files, "didRename", files, "willRename", files,
                        "didDelete", files, "willDelete", files)));
        return capabilities;
    }

    /**
     * One registration of "workspace/didChangeWatchedFiles" per language, watching the files with
     * that extension.
     */
    public static <R> RegistrationParams createRegistrationParams(Supplier<R> idSupplier, List<String> languageIds) {
        RegistrationParams params = new RegistrationParams();
        params.setRegistrations(languageIds.stream().map(languageId -> new Registration(String.valueOf(idSupplier.get()),
                "workspace/didChangeWatchedFiles", Map.of("watchers", List.of(Map.of("globPattern", "**/*." + languageId)))))
                .collect(Collectors.toList()));
        return params;
    }
}
