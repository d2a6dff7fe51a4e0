/*
 * Turns a Verdict's state, or a bare state string, into localized text by passing fixed resource
 * keys to l. Each function is a stateless when over literal states, so any unmatched state takes
 * that function's default.
 */
package com.obrevik.posv3.ui.cashups

import com.obrevik.pos.core.Verdict

/**
 * Localized words for cashup verdicts and drawer states.
 */
object CashupWords {
    /**
     * Any unmatched state, not only an uncounted one, gets the not-counted text; short and over
     * hand amountText to l as an argument.
     */
    fun said(v: Verdict): String = when (v.state) {
        "even" -> l("rpos_cashups_words_even")
        "short" -> l("rpos_cashups_words_short", v.amountText)
        "over" -> l("rpos_cashups_words_over", v.amountText)
        else -> l("rpos_cashups_not_counted")
    }

    /**
     * Every state other than short or over, including open or unknown ones, reads as even.
     */
    fun gcashSaid(v: Verdict): String = when (v.state) {
        "short" -> l("rpos_cashups_gcash_words_short", v.amountText)
        "over" -> l("rpos_cashups_gcash_words_over", v.amountText)
        else -> l("rpos_cashups_gcash_words_even")
    }

    /** Badge word for a drawer state. */
    fun badgeWord(state: String): String = when (state) {
        "even" -> l("rpos_cashups_badge_even")
        "short" -> l("rpos_cashups_badge_short")
        "over" -> l("rpos_cashups_badge_over")
        else -> ""
    }

    /**
     * Unlike badgeWord, this handles open and appends amountText after a space for short and over.
     */
    fun badge(v: Verdict): String = when (v.state) {
        "open" -> l("rpos_cashups_state_open")
        "even" -> l("rpos_cashups_badge_even")
        "short" -> l("rpos_cashups_badge_short") + " " + v.amountText
        "over" -> l("rpos_cashups_badge_over") + " " + v.amountText
        else -> ""
    }

    /** The word for a cashup state. */
    fun state(state: String): String = when (state) {
        "open" -> l("rpos_cashups_state_open")
        "closed" -> l("rpos_cashups_state_closed")
        else -> l("rpos_cashups_state_none")
    }
}
