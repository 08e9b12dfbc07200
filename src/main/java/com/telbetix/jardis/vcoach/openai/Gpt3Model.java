package com.telbetix.jardis.vcoach.openai;

/**
 * The OpenAI completion models the coach can ask.
 */
public enum Gpt3Model {
    CodeDaVinci002("code-davinci-002");

    private final String id;

    Gpt3Model(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
