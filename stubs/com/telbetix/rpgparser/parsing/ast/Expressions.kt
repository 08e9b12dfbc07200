// Stand-in for the RPG interpreter the project calls: the expressions of the RPG subset it runs.
// InterpreterCore.eval gives their values.
package com.telbetix.rpgparser.parsing.ast

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.telbetix.rpgparser.interpreter.AbstractDataDefinition
import java.math.BigDecimal

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "#type")
abstract class Expression

/** A quoted literal; also *BLANKS, as the empty string that comparisons and assignments pad. */
data class StringLiteral(val value: String) : Expression()

/** A numeric literal; also *ZERO. */
data class NumberLiteral(val value: BigDecimal) : Expression()

/** *ON and *OFF. */
data class BooleanLiteral(val value: Boolean) : Expression()

/** A variable or data structure subfield, by its upper-case name. */
data class DataRefExpr(val name: String) : Expression()

/** `ARR(i)`, 1-based. */
data class ArrayAccessExpr(val array: Expression, val index: Expression) : Expression()

/** `*INLR`, `*IN01`: the key is the one [toIndicatorKey] gives. */
data class IndicatorExpr(val key: String) : Expression()

/** `+ - * /`, `= <> < > <= >=`, `AND`, `OR`. */
data class BinaryExpr(val operator: String, val left: Expression, val right: Expression) : Expression()

data class NotExpr(val base: Expression) : Expression()

data class NegationExpr(val base: Expression) : Expression()

/** A built-in function such as `%TRIM`, by its upper-case name without the '%'. */
data class BuiltInFunctionCall(val name: String, val args: List<Expression>) : Expression()

fun dataRefTo(definition: AbstractDataDefinition) = DataRefExpr(definition.name)
