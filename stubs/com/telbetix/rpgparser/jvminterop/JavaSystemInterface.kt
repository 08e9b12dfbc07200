// Stand-in for the RPG interpreter the project calls: the system interface a JVM host gives a run.
package com.telbetix.rpgparser.jvminterop

import com.telbetix.rpgparser.execution.Configuration
import com.telbetix.rpgparser.execution.MainExecutionContext
import com.telbetix.rpgparser.interpreter.Program
import com.telbetix.rpgparser.interpreter.RpgProgram
import com.telbetix.rpgparser.interpreter.SystemInterface
import com.telbetix.rpgparser.parsing.facade.Copy
import com.telbetix.rpgparser.parsing.facade.CopyId
import com.telbetix.rpgparser.parsing.facade.RpgSyntaxError
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder
import java.util.Properties

/** The program finders of a system interface, asked in order. */
class RpgSystem {
    val programFinders = ArrayList<RpgProgramFinder>()

    fun addProgramFinders(finders: List<RpgProgramFinder>) {
        finders.filter { it !in programFinders }.forEach { programFinders += it }
    }
}

/**
 * [onDisplay] gets each DSPLY message and the name of the program that displays it.
 * [loggingConfiguration] keeps a log channel of `JarikoCallback.logInfo` only when it has a
 * `<channel>.level` property. Programs found are kept, so each is parsed once per system interface.
 */
open class JavaSystemInterface : SystemInterface {
    var onDisplay: (message: String, programName: String) -> Unit = { message, _ -> println(message) }
    var loggingConfiguration: Properties? = null
    val rpgSystem = RpgSystem()
    private val programs = HashMap<String, Program>()

    /**
     * The first program a finder gives; a finder that throws counts as not having it, unless the
     * source it found has a syntax error, which is raised.
     */
    override fun findProgram(name: String): Program? = programs[name] ?: withContext {
        var syntaxError: RpgSyntaxError? = null
        rpgSystem.programFinders.firstNotNullOfOrNull { finder ->
            try {
                finder.findRpgProgram(name)
            } catch (e: Exception) {
                syntaxError = syntaxError ?: generateSequence<Throwable>(e) { it.cause }.filterIsInstance<RpgSyntaxError>().firstOrNull()
                null
            }
        } ?: syntaxError?.let { throw it }
    }?.also { programs[name] = it }

    override fun findCopy(copyId: CopyId): Copy? = rpgSystem.programFinders.firstNotNullOfOrNull {
        try {
            it.findCopy(copyId)
        } catch (e: Exception) {
            null
        }
    }

    override fun display(message: String, programName: String) = onDisplay(message, programName)

    /** Finders parse inside a context of this system interface, so that /COPY members are found through it. */
    private fun <T> withContext(action: () -> T): T =
        MainExecutionContext.execute(MainExecutionContext.current?.configuration ?: Configuration(), this) { action() }
}
