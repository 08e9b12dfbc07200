// Stand-in for the native DB file access library the project's RPG programs use (dbnative):
// its logging, handed to the host.
package com.telbetix.dbnative.log

enum class LoggingLevel { TRACE, DEBUG, INFO, WARN, ERROR }

/** A file operation: [isMeasuredEvent] when [elapsedTime] (ms) is given. */
data class LoggingEvent(
    val eventKey: String,
    val nativeMethodCall: String,
    val fileName: String,
    val message: String,
    val isMeasuredEvent: Boolean = false,
    val elapsedTime: Long = 0
)

/** Events at [level] or above go to [sink]. */
class Logger(val level: LoggingLevel, val sink: (LoggingEvent) -> Unit) {
    fun log(eventLevel: LoggingLevel, event: LoggingEvent) {
        if (eventLevel >= level) sink(event)
    }
}
