package com.telbetix.jardis.jariko.lsp.model;

/**
 * A completion snippet: the text uses the editor's snippet syntax ($1, ${1:name}) and "#date#" for
 * today's date.
 */
public class Snippet {

    private String title;
    private String insertText;
    private String documentation;

    public String getTitle() {
        return title;
    }

    public String getInsertText() {
        return insertText;
    }

    public String getDocumentation() {
        return documentation;
    }
}
