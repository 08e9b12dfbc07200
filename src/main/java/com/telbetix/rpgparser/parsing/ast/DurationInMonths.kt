/*
 * Supplies a serializable object subtype of DurationCode whose single instance holds no state.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
object DurationInMonths : DurationCode()
