/*
 * Declares a field-free singleton extending DurationCode, marked serializable for
 * kotlinx.serialization.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInMinutes : DurationCode()
