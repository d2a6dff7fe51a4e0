/*
 * Holds one cashup list row, mostly preformatted text with id, flags and verdicts; all fields are
 * mutable, and only walletVerdict may be null.
 */
package com.obrevik.pos.core

data class CashupListRow(
    var cashupId: Long, var openDateText: String, var openedBy: String,
    var openAmountText: String, var transferText: String,
    var open: Boolean, var closeDateText: String, var closedBy: String,
    var closedAmountText: String, var verdict: Verdict,
    var walletVerdict: Verdict?,
    var note: Boolean,
    var dueText: String, var cardText: String, var checkText: String,
    var totalText: String, var change: String,
) {
    companion object
}
