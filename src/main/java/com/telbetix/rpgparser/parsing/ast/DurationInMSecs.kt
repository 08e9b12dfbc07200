/*
 * Provides one shared, serializable DurationCode instance that carries no data of its own.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInMSecs : DurationCode()
