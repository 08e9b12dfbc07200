package com.telbetix.jardis.jariko.lsp.handler;

/**
 * An open copy: it is checked through the programs that include it.
 */
public class EditingCopy extends EditingDocument {

    public EditingCopy(String uri, String text) {
        super(uri, text);
    }
}
