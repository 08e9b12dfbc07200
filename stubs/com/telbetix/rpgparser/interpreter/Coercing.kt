// Stand-in for the RPG interpreter the project calls: conversion of a value to a declared type,
// as on assignment and parameter passing.
package com.telbetix.rpgparser.interpreter

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Fixed-length strings are padded or truncated, numbers truncated to the declared decimals,
 * arrays and data structures copied (a scalar assigned to an array fills every element).
 */
fun coerce(value: Value, type: Type): Value = when (type) {
    is StringType -> value.asString().value.let {
        StringValue(if (type.varying) it.take(type.length) else DataStructValue.fit(it, type.length), type.varying)
    }
    is UnlimitedStringType -> UnlimitedStringValue(value.asString().value)
    is NumberType -> numberOf(value.asDecimal().value, type)
    is BooleanType -> value as? BooleanValue ?: BooleanValue(value.asString().value.trim() == "1")
    is ArrayType -> ConcreteArrayValue(MutableList(type.nElements) { i ->
        if (value is ArrayValue) value.elements().getOrNull(i)?.let { coerce(it, type.element) } ?: blank(type.element)
        else coerce(value, type.element)
    }, type.element)
    is DataStructureType -> DataStructValue(value.asString().value, type.elementSize)
    else -> throw UnsupportedOperationException("Cannot coerce to $type")
}

internal fun numberOf(number: BigDecimal, type: NumberType): Value =
    if (type.integer) IntValue(number.toLong()) else DecimalValue(number.setScale(type.decimals, RoundingMode.DOWN))
