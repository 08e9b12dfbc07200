// Stand-in for the RPG interpreter the project calls: the configuration of a run, its options and
// the callbacks through which the interpreter reports to its host.
package com.telbetix.rpgparser.execution

import com.telbetix.dbnative.DBNativeAccessConfig
import com.telbetix.rpgparser.interpreter.FileMetadata
import com.telbetix.rpgparser.interpreter.IMemorySliceStorage
import com.telbetix.rpgparser.interpreter.SystemInterface
import com.telbetix.rpgparser.interpreter.Value
import com.telbetix.rpgparser.parsing.facade.SourceReference
import java.io.File

/**
 * With a [memorySliceStorage], each program's variables are loaded from it before the program runs
 * and stored after, under `MemorySliceId(ACTIVATION_GROUP, programName)`.
 */
class Configuration @JvmOverloads constructor(val memorySliceStorage: IMemorySliceStorage? = null) {
    var options = Options()
    var reloadConfig: ReloadConfig? = null
    val jarikoCallback = JarikoCallback()

    companion object {
        const val ACTIVATION_GROUP = "*DFTACTGRP"
    }
}

/**
 * [callProgramHandler] is asked first on each CALL. [muteSupport], [compiledProgramsDir],
 * [muteVerbose] and [toAstConfiguration] are carried for the host and not read by this stand-in;
 * [dumpSourceOnExecutionError] adds the failing statement to the message of the "error" log channel;
 * [debuggingInformation] is carried for the debugger.
 */
data class Options(
    val muteSupport: Boolean = false,
    val compiledProgramsDir: File? = null,
    val muteVerbose: Boolean = false,
    val toAstConfiguration: Any? = null,
    val callProgramHandler: CallProgramHandler? = null,
    var dumpSourceOnExecutionError: Boolean = false,
    var debuggingInformation: Boolean = false
)

/**
 * The interpreter's hooks. [logInfo] gets messages by channel: "statement" (each statement run),
 * "data" (each assignment), "error" (a failing program). [onCallPgmError] is called when a CALLed
 * program fails, while it is still on top of `MainExecutionContext.getProgramStack()` with its
 * caller below it.
 *
 * [onEnterStatement] is the debugger's hook: it is called on the running thread before each
 * statement with where the statement is written (a /COPY member's statements carry the member's
 * reference), and may block that thread. The running program is
 * `MainExecutionContext.getProgramStack().peek()`; its `intepreterCore.globals` holds its variables.
 */
class JarikoCallback {
    var logInfo: (channel: String, message: String) -> Unit = { _, _ -> }
    var onCallPgmError: (errorEvent: ErrorEvent) -> Unit = {}
    var onEnterStatement: (sourceReference: SourceReference) -> Unit = {}
}

data class ErrorEvent(val error: Throwable, val sourceReference: SourceReference?)

/**
 * [handleCall] gets the called program's name and its PARM values keyed by the caller's PARM
 * names; it returns null when it does not run that program, otherwise the values to assign back
 * to the PARM fields by position.
 */
class CallProgramHandler(val handleCall: (programName: String, systemInterface: SystemInterface, params: LinkedHashMap<String, Value>) -> List<Value>?)

/** Files of F specs are reached through [nativeAccessConfig] with the layout [metadataProducer] gives for a file name. */
data class ReloadConfig(val nativeAccessConfig: DBNativeAccessConfig, val metadataProducer: (fileName: String) -> FileMetadata)
