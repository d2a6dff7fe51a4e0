/*
 * Mutable record of one cash movement line, with amount and time held as text, plus a voided flag
 * and its reason.
 */
package com.obrevik.pos.core

data class CashMoveLine(
    var moveId: Long,
    var direction: String,
    var amountText: String,
    var reason: String,
    var reasonKey: String,
    var note: String,
    var timeText: String,
    var person: String,
    var voided: Boolean,
    var voidReason: String,
) {
    companion object
}
