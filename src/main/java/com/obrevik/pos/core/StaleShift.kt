/*
 * Mutable record of a shift number and its opening time, kept as text.
 */
package com.obrevik.pos.core

data class StaleShift(
    var shift: Long,
    var openedAt: String,
)
