/*
 * Defines a stateless serializable singleton extending DurationCode; kotlinx.serialization encodes
 * it without any properties.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInHours : DurationCode()
