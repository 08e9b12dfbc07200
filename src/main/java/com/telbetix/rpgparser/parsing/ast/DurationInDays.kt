/*
 * Declares a serializable singleton subtype of DurationCode with no fields, so every reference
 * shares one instance.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInDays : DurationCode()
