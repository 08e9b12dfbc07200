// Stand-in for the RPG interpreter the project calls: the execution context of the current thread.
package com.telbetix.rpgparser.execution

import com.telbetix.rpgparser.interpreter.RpgProgram
import com.telbetix.rpgparser.interpreter.SystemInterface
import java.util.Stack

/** A run: its configuration, the system interface that finds programs and copies, the programs active in it. */
class Context(val configuration: Configuration, val systemInterface: SystemInterface) {
    val programStack = Stack<RpgProgram>()
}

/**
 * Contexts are per thread and nest: [execute] opens a new one (for example when a Java program
 * called from RPG runs another RPG program) and closes it when done.
 */
object MainExecutionContext {
    private val contexts = ThreadLocal.withInitial { ArrayList<Context>() }

    val current: Context? get() = contexts.get().lastOrNull()

    fun isCreated() = contexts.get().isNotEmpty()

    /** The programs of the innermost context: the running one on top, its caller below it. */
    fun getProgramStack(): Stack<RpgProgram> = current?.programStack ?: Stack()

    fun getExecutionProgramName(): String = getProgramStack().let { if (it.isEmpty()) "" else it.peek().name }

    fun <T> execute(configuration: Configuration, systemInterface: SystemInterface, mainProgram: (Context) -> T): T {
        val context = Context(configuration, systemInterface)
        contexts.get().add(context)
        try {
            return mainProgram(context)
        } finally {
            contexts.get().removeAt(contexts.get().size - 1)
        }
    }
}
