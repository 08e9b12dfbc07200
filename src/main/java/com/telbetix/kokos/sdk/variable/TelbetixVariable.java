/*
 * Describes one parsed variable reference as a prefix and a name. The nested enum maps each prefix
 * token to its constant, and toString joins the token, a dot and the name. For example, prefix
 * FUN_OG with name CO prints &OG.CO, which is the same form as the keys the variable manager
 * stores.
 */
package com.telbetix.kokos.sdk.variable;

/**
 * TelbetixVariable contains metadata about prefix and name of Telbetix Variables.
 */
public class TelbetixVariable {

    /**
     * The prefix of variable represents metadata about generation/call of different type of variables.
     */
    public enum TelbetixVariablePrefix {

        FUN_OG("&OG", "FUN Object variables"),
        FUN_P("&PA", "FUN P variables"),
        FUN_INPUT("&IN", "FUN INPUT variables"),
        AM("&AM", "Environment"),
        OA("&OA", "Object OAV"),
        G00("&G00", "Cache variables");

        private final String name;
        private final String description;

        TelbetixVariablePrefix(String name, String description) {
            this.name = name;
            this.description = description;
        }

        /**
         * Does a linear, case-sensitive match on the whole token including the ampersand, so an
         * unknown token such as &XX returns null.
         */
        public static TelbetixVariablePrefix get(String prefix) {
            for (TelbetixVariablePrefix p : values()) {
                if (p.name.equals(prefix)) {
                    return p;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    private TelbetixVariablePrefix prefix;
    private String name;

    @Override
    public String toString() {
        // The prefix must be set before this is called, because a null prefix throws
        // NullPointerException here.
        return this.prefix.name + "." + this.name;
    }

    public TelbetixVariablePrefix getPrefix() {
        return prefix;
    }

    public void setPrefix(TelbetixVariablePrefix prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
