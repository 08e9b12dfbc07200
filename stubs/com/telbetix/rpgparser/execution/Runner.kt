// Stand-in for the RPG interpreter the project calls: running a program from its host.
package com.telbetix.rpgparser.execution

import com.telbetix.rpgparser.interpreter.RpgProgram
import com.telbetix.rpgparser.interpreter.StringValue
import com.telbetix.rpgparser.interpreter.SystemInterface
import com.telbetix.rpgparser.interpreter.Value
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface
import com.telbetix.rpgparser.parsing.ast.SourceProgram
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder

/** The final value of every entry parameter, by its declared name, in parameter order. */
class CommandLineParms(val namedParams: Map<String, Value>)

/**
 * A program named [nameOrSource] (found through [systemInterface] when it runs), or given by its
 * source text when [nameOrSource] has more than one line.
 */
class CommandLineProgram(private val nameOrSource: String, private val systemInterface: SystemInterface) {

    /** Entry parameters by position; strings become StringValues. */
    fun singleCall(parms: List<*>, configuration: Configuration): CommandLineParms =
        run(configuration) { program -> program.params().indices.map { i -> parms.getOrNull(i)?.let { it as? Value ?: StringValue(it.toString()) } } }

    /** Entry parameters by name; a missing one starts blank. */
    fun singleCall(namedParams: Map<String, Value>, configuration: Configuration): CommandLineParms =
        run(configuration) { program ->
            program.params().map { param -> namedParams[param.name] ?: namedParams.entries.firstOrNull { it.key.equals(param.name, true) }?.value }
        }

    private fun run(configuration: Configuration, arguments: (RpgProgram) -> List<Value?>): CommandLineParms =
        MainExecutionContext.execute(configuration, systemInterface) {
            val program = if ('\n' in nameOrSource) RpgProgram.fromInputStream(nameOrSource.byteInputStream(), "MAIN", SourceProgram.RPGLE)
            else systemInterface.findProgram(nameOrSource) as? RpgProgram ?: throw RuntimeException("Program $nameOrSource not found")
            val result = program.execute(systemInterface, arguments(program))
            CommandLineParms(LinkedHashMap(program.params().map { it.name }.zip(result).toMap()))
        }
}

/** The [programFinders] are added to the system interface's own. */
fun getProgram(nameOrSource: String, systemInterface: SystemInterface = JavaSystemInterface(), programFinders: List<RpgProgramFinder> = emptyList()): CommandLineProgram {
    (systemInterface as? JavaSystemInterface)?.rpgSystem?.addProgramFinders(programFinders)
    return CommandLineProgram(nameOrSource, systemInterface)
}
