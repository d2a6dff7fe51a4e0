/*
 * Mutable record for one date: text forms, unsigned weekday and day numbers, sales count, height
 * and two flags.
 */
package com.obrevik.pos.core

data class HomeDay (
    var date: String,
    var shown: String,
    var weekday: UInt,
    var weekdayName: String,
    var day: UInt,
    var amount: String,
    var compact: String,
    var sales: Long,
    var height: Double,
    var labelled: Boolean,
    var today: Boolean,
    var tip: String
) {
    companion object
}
