/*
 * Executes a return by setting the RT indicator true, evaluating the optional expression, then
 * unwinding via ReturnException carrying that value, or null without an expression.
 */
package com.telbetix.rpgparser.parsing.ast

import com.telbetix.rpgparser.interpreter.BooleanValue
import com.telbetix.rpgparser.interpreter.InterpreterCore
import com.telbetix.rpgparser.interpreter.ReturnException
import com.telbetix.rpgparser.interpreter.Value
import com.strumenta.kolasu.model.Position
import kotlinx.serialization.Serializable

@Serializable
data class ReturnStmt(val expression: Expression?, override val position: Position? = null) : Statement(
        position
) {
    override fun execute(interpreter: InterpreterCore) {
        interpreter.getIndicators()[toIndicatorKey(IndicatorType.RT.name)] = BooleanValue.TRUE
        val returnValue: Value? = expression?.let { interpreter.eval(it) }
        // execute never finishes normally; the value reaches a caller only by catching this
        // exception.
        throw ReturnException(returnValue)
    }
}
