// Stand-in for the Jardis server framework (LSP/DAP over TCP): its constants.
package com.telbetix.jardis.core;

public class JardisConsts {

    /**
     * The languages whose sources Jardis serves.
     */
    public enum LanguageId {
        RPG
    }
}
