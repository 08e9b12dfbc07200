package com.telbetix.jardis.jariko.lsp.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * What is known of a program or copy: the copies a program includes, the programs including a
 * copy, and the syntax errors of its last check (null when not checked since it changed).
 */
public class DocumentMetadata {

    private final String uri;
    private final boolean copy;
    private final Set<String> copies = new TreeSet<>();
    private final Set<String> includingPrograms = new TreeSet<>();
    private List<String> syntaxErrors;

    public DocumentMetadata(URI uri, boolean copy) {
        this.uri = uri.toString();
        this.copy = copy;
    }

    public URI getURI() {
        return URI.create(uri);
    }

    public boolean isCopy() {
        return copy;
    }

    /**
     * Copy names "FILE,MEMBER".
     */
    public Set<String> getCopies() {
        return copies;
    }

    /**
     * Program URIs.
     */
    public Set<String> getIncludingPrograms() {
        return includingPrograms;
    }

    public void setSyntaxErrors(List<String> syntaxErrors) {
        this.syntaxErrors = syntaxErrors == null ? null : new ArrayList<>(syntaxErrors);
    }
}
