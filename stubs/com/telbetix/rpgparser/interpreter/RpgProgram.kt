// Stand-in for the RPG interpreter the project calls: programs, and the system interface through
// which a running program finds programs and copies and displays messages.
package com.telbetix.rpgparser.interpreter

import com.telbetix.rpgparser.execution.ErrorEvent
import com.telbetix.rpgparser.execution.MainExecutionContext
import com.telbetix.rpgparser.parsing.ast.CompilationUnit
import com.telbetix.rpgparser.parsing.ast.SourceProgram
import com.telbetix.rpgparser.parsing.facade.Copy
import com.telbetix.rpgparser.parsing.facade.CopyId
import com.telbetix.rpgparser.parsing.facade.RpgParser
import com.telbetix.rpgparser.parsing.facade.readSource
import java.io.InputStream

interface SystemInterface {
    /** Null when no finder has the program. */
    fun findProgram(name: String): Program?
    fun findCopy(copyId: CopyId): Copy?
    fun display(message: String, programName: String)
}

interface Program {
    fun params(): List<ProgramParam>

    /** Runs with the entry parameters by position (null: blank) and returns their final values. */
    fun execute(systemInterface: SystemInterface, params: List<Value?>): List<Value>
}

/** Thrown by RETURN, caught where the program ends. */
class ReturnException(val returnValue: Value?) : RuntimeException(null, null, false, false)

/** A parsed program; it keeps its variables between calls until it ends with LR on. */
class RpgProgram(val cu: CompilationUnit, val name: String) : Program {
    val intepreterCore = InterpreterCore(this)

    override fun params() = cu.entryParams.map { ProgramParam(it) }

    /**
     * Runs in the current thread's context. When a CALLed program fails, the context's
     * `onCallPgmError` is told while the program is still on the program stack.
     */
    override fun execute(systemInterface: SystemInterface, params: List<Value?>): List<Value> {
        val context = MainExecutionContext.current ?: throw IllegalStateException("No execution context for $name")
        context.programStack.push(this)
        try {
            return intepreterCore.run(params)
        } catch (e: Exception) {
            intepreterCore.log("error") { "$name failed at ${intepreterCore.currentStatement?.sourceReference}: $e" +
                    if (context.configuration.options.dumpSourceOnExecutionError) " in ${intepreterCore.currentStatement}" else "" }
            if (context.programStack.size > 1) {
                context.configuration.jarikoCallback.onCallPgmError(ErrorEvent(e, intepreterCore.currentStatement?.sourceReference))
            }
            throw e
        } finally {
            context.programStack.pop()
        }
    }

    companion object {
        /** A compiled program (see `rpgcompiler.kt`) starts with this line, followed by the checked source. */
        const val BINARY_HEADER = "RPGBIN 1\n"

        /**
         * Parses the source (or compiled program) in [input]; /COPY members are found through the
         * current context. A syntax error raises RpgSyntaxError naming the line.
         */
        fun fromInputStream(input: InputStream, name: String, sourceProgram: SourceProgram = SourceProgram.RPGLE): RpgProgram {
            var source = readSource(input)
            if (sourceProgram == SourceProgram.BINARY) {
                require(source.startsWith(BINARY_HEADER)) { "$name is not a compiled RPG program" }
                source = source.removePrefix(BINARY_HEADER)
            }
            return RpgProgram(RpgParser.parse(source, name), name)
        }
    }
}
