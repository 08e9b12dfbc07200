package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.lsp.model.DocumentMetadata;
import com.telbetix.jardis.jariko.lsp.model.WorkspaceMetadataConfig;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * What is known of the documents of a set of workspace folders, shared by the sessions on the same
 * folders and kept in memory.
 */
public class WorkspaceMetadata {

    private static final Map<List<Path>, WorkspaceMetadata> INSTANCES = new ConcurrentHashMap<>();

    private final WorkspaceMetadataConfig config;
    private final Map<URI, DocumentMetadata> documents = new ConcurrentHashMap<>();

    private WorkspaceMetadata(WorkspaceMetadataConfig config) {
        this.config = config;
    }

    public static WorkspaceMetadata getInstance(WorkspaceMetadataConfig config) {
        return INSTANCES.computeIfAbsent(config.getUserWorkspaceFoldersPaths(), folders -> new WorkspaceMetadata(config));
    }

    public WorkspaceMetadataConfig getConfig() {
        return config;
    }

    public DocumentMetadata getDocumentMetadata(URI uri) {
        return documents.computeIfAbsent(uri, key -> new DocumentMetadata(key, JarikoUtils.isCopy(key)));
    }

    /**
     * The syntax errors of the document are unknown until it is checked again.
     */
    public void invalidateDiagnosticParams(URI uri) {
        getDocumentMetadata(uri).setSyntaxErrors(null);
    }

    /**
     * Records the copies a program includes, each with the URI of its source or null.
     */
    public void setCopies(URI program, Map<String, URI> copies) {
        DocumentMetadata programMetadata = getDocumentMetadata(program);
        programMetadata.getCopies().clear();
        programMetadata.getCopies().addAll(copies.keySet());
        documents.values().forEach(metadata -> metadata.getIncludingPrograms().remove(program.toString()));
        copies.values().stream().filter(uri -> uri != null)
                .forEach(copy -> getDocumentMetadata(copy).getIncludingPrograms().add(program.toString()));
    }

    public void removeMetadata(URI uri) {
        documents.remove(uri);
        documents.values().forEach(metadata -> metadata.getIncludingPrograms().remove(uri.toString()));
    }

    public void getCopiesMetadata(Consumer<DocumentMetadata> consumer) {
        documents.values().stream().filter(DocumentMetadata::isCopy).forEach(consumer);
    }

    public void getProgramsMetadata(Consumer<DocumentMetadata> consumer) {
        documents.values().stream().filter(metadata -> !metadata.isCopy()).forEach(consumer);
    }

    /**
     * The metadata is in memory only, so every document's is deleted and none is left for the
     * consumer.
     */
    public void deleteDocumentsMetadata(Consumer<URI> notDeleted) {
        documents.clear();
    }

    Set<URI> getDocuments() {
        return documents.keySet();
    }
}
