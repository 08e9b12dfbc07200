/*
 * Serializable holder of nullable hi, lo and eq indicator numbers.
 */
package com.telbetix.rpgparser.parsing.ast

import kotlinx.serialization.Serializable

@Serializable
data class RightIndicators(override val hi: Int?, override val lo: Int?, override val eq: Int?) : WithRightIndicators
