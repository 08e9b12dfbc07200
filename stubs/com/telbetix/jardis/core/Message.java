// Stand-in for the Jardis server framework (LSP/DAP over TCP): what the embedding program offers to
// the DAP handlers of the open sessions through DapHandler.consume.
package com.telbetix.jardis.core;

public interface Message {
}
