/*
 * Tracks the documents the editor has open, in a concurrent map keyed by URI string: openDocument
 * stores a newly built document, getDocument looks one up, closeDocument drops it, and
 * getDocuments exposes the live values.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The documents open in the editor, by URI.
 */
public class OpenedDocuments {

    private final Map<String, EditingDocument> documents = new ConcurrentHashMap<>();

    public void openDocument(String uri, Supplier<EditingDocument> editingDocumentSupplier) {
        // The supplier runs on every open, and reopening a URI replaces the earlier document.
        documents.put(uri, editingDocumentSupplier.get());
    }

    /**
     * Null when the document is not open.
     */
    public EditingDocument getDocument(String uri) {
        return documents.get(uri);
    }

    public void closeDocument(String uri) {
        documents.remove(uri);
    }

    Collection<EditingDocument> getDocuments() {
        return documents.values();
    }
}
