package com.obrevik.pos.core

/** One line of a count slip: label + piece count + amount text. */
data class SlipCountLine(
    var label: String,
    var pieces: Long,
    var amountText: String,
)
