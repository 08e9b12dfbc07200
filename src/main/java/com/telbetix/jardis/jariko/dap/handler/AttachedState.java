package com.telbetix.jardis.jariko.dap.handler;

/**
 * Possible states of an attached program
 */
enum AttachedState {
    /**
     * Also the state reported by DebugAttachedState when none has been set.
     */
    detached,

    attached,
    
    debugging,

    debugged
}
