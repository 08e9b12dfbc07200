// Stand-in for the RPG interpreter the project calls: the declared types of RPG variables and the
// definitions (D-spec entries) that carry them.
package com.telbetix.rpgparser.interpreter

import com.telbetix.rpgparser.parsing.ast.Expression
import com.telbetix.rpgparser.parsing.facade.SourceReference

/**
 * [size] is the number of characters the type takes in a data structure buffer.
 */
abstract class Type {
    abstract val size: Int
}

data class StringType(val length: Int, val varying: Boolean = false) : Type() {
    override val size get() = length
}

/** A string with no declared length; only the project's Java code builds it. */
object UnlimitedStringType : Type() {
    override val size get() = 0
}

/**
 * Packed (P), zoned (S) and integer (I) numbers. In a data structure a number is kept as zoned
 * text over its positions: its digits right-aligned, the decimals implied, a leading '-' when
 * negative.
 */
data class NumberType(val digits: Int, val decimals: Int, val rpgType: String) : Type() {
    override val size get() = digits
    val integer get() = rpgType == "I"
}

/** Indicator (N): '1' or '0' in a data structure. */
object BooleanType : Type() {
    override val size get() = 1
}

data class ArrayType(val element: Type, val nElements: Int) : Type() {
    override val size get() = element.size * nElements
}

data class FieldType(val name: String, val type: Type)

data class DataStructureType(val fields: List<FieldType>, val elementSize: Int) : Type() {
    override val size get() = elementSize
}

abstract class AbstractDataDefinition(val name: String, val type: Type)

/** A standalone variable (S) or a data structure (DS) with its subfields. */
class DataDefinition(
    name: String,
    type: Type,
    val initializationValue: Expression? = null,
    val fields: List<FieldDefinition> = emptyList(),
    val sourceReference: SourceReference? = null
) : AbstractDataDefinition(name, type)

/**
 * A data structure subfield at the 0-based [startOffset], [size] characters long, inside the data
 * structure named [containerName].
 */
class FieldDefinition(
    name: String,
    type: Type,
    val startOffset: Int,
    val size: Int,
    val initializationValue: Expression? = null,
    val containerName: String? = null
) : AbstractDataDefinition(name, type) {

    /**
     * The 12-argument form the project's Java code writes,
     * `FieldDefinition(name, type, start, size, null, null, null, null, false, null, null, false)`:
     * the trailing arguments are not read by this stand-in.
     */
    constructor(name: String, type: Type, startOffset: Int, size: Int, vararg notRead: Any?) :
            this(name, type, startOffset, size)
}

data class ProgramParam(val name: String)
