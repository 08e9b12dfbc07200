package com.telbetix.jardis.vcoach.openai;

import java.util.function.Function;

/**
 * The languages the coach completes: the name picks the few-shot examples "&lt;name&gt;.few-shot.txt",
 * and the filter readies each completion for the document.
 */
public enum LanguageCompletion {
    /**
     * Fixed-form RPG: blank lines before the code are dropped, the code keeps its columns.
     */
    rpgle(completion -> completion.replaceFirst("^(\\s*\\n)+", ""));

    private final Function<String, String> filter;

    LanguageCompletion(Function<String, String> filter) {
        this.filter = filter;
    }

    public Function<String, String> getFilter() {
        return filter;
    }
}
