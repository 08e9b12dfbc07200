// Stand-in for the native DB file access library the project's RPG programs use (dbnative):
// the connection of a file, and the access configuration the interpreter gets.
package com.telbetix.dbnative

import com.telbetix.dbnative.log.Logger

/**
 * The JDBC connection for the file [fileName] ("*": any file without one of its own). [impl] names
 * another access implementation; this stand-in has only JDBC and does not read it.
 */
data class ConnectionConfig(
    val fileName: String,
    val url: String,
    val user: String,
    val password: String,
    val driver: String? = null,
    val impl: String? = null,
    val properties: Map<String, String> = emptyMap()
)

data class DBNativeAccessConfig(val connectionsConfig: List<ConnectionConfig>, val logger: Logger? = null)
