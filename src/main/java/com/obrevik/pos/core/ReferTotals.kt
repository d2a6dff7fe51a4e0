package com.obrevik.pos.core

/**
 * Referral totals, as raw amounts together with their display text.
 */
data class ReferTotals(
    var earned: Long,
    var sent: Long,
    var waiting: Long,
    var earnedText: String,
    var sentText: String,
    var waitingText: String,
) {
    /**
     * Empty companion so extension functions can be called as ReferTotals.name.
     */
    companion object
}
