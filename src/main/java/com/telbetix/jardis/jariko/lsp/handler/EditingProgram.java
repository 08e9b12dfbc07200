/*
 * An open program document; all of its text handling is inherited.
 */
package com.telbetix.jardis.jariko.lsp.handler;

/**
 * An open program.
 */
public class EditingProgram extends EditingDocument {

    public EditingProgram(String uri, String text) {
        super(uri, text);
    }
}
