/*
 * Mutable record pairing a code with three counts: lines, covered and vatExempt.
 */
package com.obrevik.pos.core

data class SpecialSale(
    var code: String,
    var lines: Long,
    var covered: Long,
    var vatExempt: Long,
)
