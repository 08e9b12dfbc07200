// Stand-in for the RPG interpreter the project calls: the values RPG variables hold, and the
// blank value of each type.
package com.telbetix.rpgparser.interpreter

import java.math.BigDecimal

abstract class Value {
    open fun asString(): StringValue = unsupported("a string")
    open fun asInt(): IntValue = unsupported("a number")
    open fun asDecimal(): DecimalValue = DecimalValue(BigDecimal.valueOf(asInt().value))
    open fun asBoolean(): BooleanValue = unsupported("an indicator")
    open fun asArray(): ArrayValue = unsupported("an array")

    private fun unsupported(what: String): Nothing =
        throw UnsupportedOperationException("${javaClass.simpleName} $this is not $what")
}

internal fun parseNumber(text: String): BigDecimal = text.trim().let { if (it.isEmpty()) BigDecimal.ZERO else BigDecimal(it) }

data class StringValue(val value: String, val varying: Boolean = false) : Value() {
    override fun asString() = this
    override fun asInt() = IntValue(parseNumber(value).toLong())
    override fun asDecimal() = DecimalValue(parseNumber(value))
    override fun asBoolean() = BooleanValue(value == "1")
}

data class UnlimitedStringValue(val value: String) : Value() {
    override fun asString() = StringValue(value, true)
    override fun asInt() = asString().asInt()
    override fun asDecimal() = asString().asDecimal()
}

data class IntValue(val value: Long) : Value() {
    override fun asString() = StringValue(value.toString())
    override fun asInt() = this
}

data class DecimalValue(val value: BigDecimal) : Value() {
    override fun asString() = StringValue(value.toPlainString())
    override fun asInt() = IntValue(value.toLong())
    override fun asDecimal() = this
}

data class BooleanValue(val value: Boolean) : Value() {
    override fun asString() = StringValue(if (value) "1" else "0")
    override fun asBoolean() = this
    override fun asInt() = IntValue(if (value) 1 else 0)

    companion object {
        val TRUE = BooleanValue(true)
        val FALSE = BooleanValue(false)
    }
}

/** RPG arrays are indexed from 1. */
abstract class ArrayValue : Value() {
    abstract val elementType: Type
    abstract fun elements(): List<Value>
    abstract fun setElement(index: Int, value: Value)
    fun arrayLength() = elements().size
    fun getElement(index: Int): Value = elements()[checkIndex(index)]
    protected fun checkIndex(index: Int): Int {
        require(index in 1..arrayLength()) { "Index $index out of the array bounds 1..${arrayLength()}" }
        return index - 1
    }
    override fun asArray() = this
}

data class ConcreteArrayValue(val items: MutableList<Value>, override val elementType: Type) : ArrayValue() {
    override fun elements(): List<Value> = items
    override fun setElement(index: Int, value: Value) {
        items[checkIndex(index)] = value
    }
}

/**
 * A data structure: a fixed-length character buffer whose subfields are read and written at their
 * positions. A field running past the end reads as blanks there; writes past the end are dropped.
 */
class DataStructValue @JvmOverloads constructor(value: String, len: Int? = null) : Value() {
    private val buffer = StringBuilder(fit(value, len ?: value.length))

    operator fun get(field: FieldDefinition): Value {
        val start = minOf(field.startOffset, buffer.length)
        val end = minOf(field.startOffset + field.size, buffer.length)
        return fromText(buffer.substring(start, end).padEnd(field.size), field.type)
    }

    operator fun set(field: FieldDefinition, value: Value) {
        val text = toText(coerce(value, field.type), field.type, field.size)
        val end = minOf(field.startOffset + field.size, buffer.length)
        if (field.startOffset < end) buffer.replace(field.startOffset, end, text.substring(0, end - field.startOffset))
    }

    override fun asString() = StringValue(buffer.toString())
    override fun equals(other: Any?) = other is DataStructValue && other.buffer.toString() == buffer.toString()
    override fun hashCode() = buffer.toString().hashCode()
    override fun toString() = "DataStructValue(${buffer.substring(0, minOf(buffer.length, 200)).trimEnd()})"

    companion object {
        internal fun fit(text: String, length: Int) = if (text.length >= length) text.substring(0, length) else text.padEnd(length)

        /** Decodes a subfield's characters. */
        internal fun fromText(text: String, type: Type): Value = when (type) {
            is NumberType -> numberOf(parseNumber(text).movePointLeft(type.decimals), type)
            is BooleanType -> BooleanValue(text == "1")
            is DataStructureType -> DataStructValue(text, type.elementSize)
            is UnlimitedStringType -> UnlimitedStringValue(text)
            is StringType -> StringValue(text, type.varying)
            else -> throw UnsupportedOperationException("A $type cannot be read from a data structure")
        }

        /** Encodes a value as a subfield's [size] characters. */
        internal fun toText(value: Value, type: Type, size: Int): String = when (type) {
            is NumberType -> {
                val unscaled = value.asDecimal().value.movePointRight(type.decimals).toBigInteger()
                val digits = unscaled.abs().toString().padStart(size, '0').takeLast(size)
                if (unscaled.signum() < 0 && size > 0) "-" + digits.substring(1) else digits
            }
            else -> fit(value.asString().value, size)
        }
    }
}

/** The value a variable of [type] has before anything is assigned to it. */
fun blank(type: Type): Value = when (type) {
    is StringType -> StringValue(if (type.varying) "" else " ".repeat(type.length), type.varying)
    is UnlimitedStringType -> UnlimitedStringValue("")
    is NumberType -> numberOf(BigDecimal.ZERO, type)
    is BooleanType -> BooleanValue.FALSE
    is ArrayType -> ConcreteArrayValue(MutableList(type.nElements) { blank(type.element) }, type.element)
    is DataStructureType -> DataStructValue("", type.elementSize)
    else -> throw UnsupportedOperationException("No blank value for $type")
}
