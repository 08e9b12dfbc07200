/*
 * Declares a stateless DurationCode singleton that kotlinx.serialization can encode and decode.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInSecs : DurationCode()
