package com.obrevik.pos.core

/**
 * Plain value returned by ReferSession.readPage. Every field is a var, so equality and hashCode
 * from the data class change when a field is edited. link, code and level are null when there is
 * no affiliate account.
 */
data class ReferPage (
    /** The referral link to copy, or absent when no affiliate account yet */
    var `link`: kotlin.String?, 
    /** The referral code; shown alongside the link when `link` is present. */
    var `code`: kotlin.String?, 
    /** The Facebook group link. */
    var `facebook`: kotlin.String?, 
    /** The per-signup payout, formatted for display. */
    var `amount`: kotlin.String, 
    /**
     * The affiliate level as its display label, absent with no
     * account.
     */
    var `level`: kotlin.String?, 
    /**
     * The level ladder in order, each rung with the commission it pays.
     */
    var `levels`: List<ReferLevel>, 
    /** The line under the progress card. */
    var `nextLine`: PageMessage, 
    /**
     * The next level step, if any.
     */
    var `next`: ReferNext?, 
    /** Conversions counted toward the current level. */
    var `counted`: kotlin.Long, 
    /**
     * The headline totals: pending earnings, balance, signups, and the
     * payout-eligible / paid-out rows.
     */
    var `totals`: ReferTotals, 
    /** Referrals. */
    var `referrals`: List<Referral>, 
    /**
     * The saved payout account name.
     */
    var `gcashName`: kotlin.String, 
    /** The saved payout number. */
    var `gcashNumber`: kotlin.String, 
    /**
     * Whether the page is the canned demo rather than real data.
     */
    var `demo`: kotlin.Boolean
) {
    /**
     * Empty, so callers can attach extension functions to ReferPage.Companion.
     */
    companion object
}
