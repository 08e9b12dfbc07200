// Stand-in for the RPG interpreter the project calls: the supertypes of the statements in this
// package (ReturnStmt, WriteStmt, DeleteStmt, RightIndicators, the DurationIn* codes) and the other
// statements of the RPG subset it runs.
package com.telbetix.rpgparser.parsing.ast

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.strumenta.kolasu.model.Position
import com.telbetix.dbnative.file.DBFile
import com.telbetix.dbnative.file.Record
import com.telbetix.dbnative.file.Result
import com.telbetix.rpgparser.interpreter.BooleanValue
import com.telbetix.rpgparser.interpreter.InterpreterCore
import com.telbetix.rpgparser.parsing.facade.SourceReference

/**
 * [sourceReference] is where the statement is written (the program or a /COPY member); the parser
 * sets it, and the interpreter hands it to `JarikoCallback.onEnterStatement` before running the
 * statement.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "#type")
@JsonIgnoreProperties("position")
abstract class Statement(open val position: Position? = null) {
    var sourceReference: SourceReference? = null

    abstract fun execute(interpreter: InterpreterCore)
}

/** WRITE and DELETE: the record of file or record format [name], built from the program's fields. */
abstract class AbstractStoreStmt(open val name: String, override val position: Position?, val opCode: String) : Statement(position) {
    abstract fun store(dbFile: DBFile, record: Record): Result

    override fun execute(interpreter: InterpreterCore) {
        store(interpreter.dbFile(name), interpreter.record(name))
    }
}

enum class IndicatorType { LR, RT }

/** Indicator keys: numbered indicators as two digits ("01"), the others by name ("LR"). */
fun toIndicatorKey(name: String): String = name.trim().uppercase().let { if (it.all(Char::isDigit)) it.padStart(2, '0') else it }

interface WithRightIndicators {
    val hi: Int?
    val lo: Int?
    val eq: Int?
}

abstract class DurationCode

data class EvalStmt(val target: Expression, val expression: Expression) : Statement() {
    override fun execute(interpreter: InterpreterCore) {
        interpreter.assign(target, interpreter.eval(expression))
    }
}

data class ElseIfClause(val condition: Expression, val body: List<Statement>)

data class IfStmt(val condition: Expression, val body: List<Statement>, val elseIfClauses: List<ElseIfClause>, val elseBody: List<Statement>) : Statement() {
    override fun execute(interpreter: InterpreterCore) {
        val taken = (listOf(ElseIfClause(condition, body)) + elseIfClauses).firstOrNull { interpreter.eval(it.condition).asBoolean().value }
        interpreter.execute(taken?.body ?: elseBody)
    }
}

data class DowStmt(val condition: Expression, val body: List<Statement>) : Statement() {
    override fun execute(interpreter: InterpreterCore) {
        while (interpreter.eval(condition).asBoolean().value) interpreter.execute(body)
    }
}

/** CALL with its PARM result fields; an error sets the LO indicator when one is given. */
data class CallStmt(val programName: Expression, val params: List<String>, val rightIndicators: RightIndicators) : Statement() {
    override fun execute(interpreter: InterpreterCore) = interpreter.callProgram(this)
}

data class DisplayStmt(val message: Expression) : Statement() {
    override fun execute(interpreter: InterpreterCore) = interpreter.display(interpreter.eval(message).asString().value)
}

/** SETON / SETOFF of the indicators in the resulting-indicator columns. */
data class SetIndicatorsStmt(val keys: List<String>, val on: Boolean) : Statement() {
    override fun execute(interpreter: InterpreterCore) {
        keys.forEach { interpreter.getIndicators()[it] = BooleanValue(on) }
    }
}

/** CHAIN: HI is set when no record has the key, LO on an error. */
data class ChainStmt(val key: Expression, val name: String, val rightIndicators: RightIndicators) : Statement() {
    override fun execute(interpreter: InterpreterCore) = interpreter.fileOperation(name, rightIndicators, rightIndicators.hi) {
        it.chain(listOf(interpreter.jdbcValue(interpreter.eval(key))))
    }
}

/** READ: the next record in key order; EQ is set at end of file, LO on an error. */
data class ReadStmt(val name: String, val rightIndicators: RightIndicators) : Statement() {
    override fun execute(interpreter: InterpreterCore) = interpreter.fileOperation(name, rightIndicators, rightIndicators.eq) { it.read() }
}
