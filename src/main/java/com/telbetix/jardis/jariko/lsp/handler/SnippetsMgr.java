/*
 * Loads the RPG completion snippets by parsing a JSON array bundled as a classpath resource into
 * Snippet objects with Gson.
 */
package com.telbetix.jardis.jariko.lsp.handler;

import com.google.gson.Gson;
import com.telbetix.jardis.jariko.lsp.model.Snippet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The completion snippets of RPG, from the resource rpgle.snippets.json beside this class.
 */
public class SnippetsMgr {

    /**
     * The resource is read and parsed again on each call, and the returned list is fixed-size.
     */
    public List<Snippet> getSnippets() {
        try (Reader reader = new InputStreamReader(SnippetsMgr.class.getResourceAsStream("rpgle.snippets.json"), StandardCharsets.UTF_8)) {
            return Arrays.asList(new Gson().fromJson(reader, Snippet[].class));
        } catch (IOException e) {
            // Read failures surface unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
