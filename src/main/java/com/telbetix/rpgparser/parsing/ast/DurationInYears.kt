/*
 * Defines a serializable singleton extending DurationCode that has no properties and only one
 * instance.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInYears : DurationCode()
