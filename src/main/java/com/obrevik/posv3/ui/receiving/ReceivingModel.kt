package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.PageMessage
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.problemOf

import java.math.BigDecimal

/** Maps a failure to the problem the receiving screen shows. */
fun receivingProblem(e: Throwable): RecvProblem =
    when (e) {
        is PosException.NoPermission ->
            RecvProblem(
                Words.t(
                    "problem_no_permission",
                    Words.label(e.module, e.module),
                ),
                Words.t(
                    if (e.canGrantSelf) "fix_no_permission_self" else "fix_no_permission_owner",
                ),
                RecvProblemKind.NoAccess,
            )
        is PosException.NoLocation ->
            RecvProblem(
                Words.line("rpos_receivings_no_location"),
                Words.t("fix_no_location"),
                RecvProblemKind.NoAccess,
            )
        is PosException.Busy ->
            RecvProblem(
                Words.t("problem_busy"),
                Words.t("fix_busy"),
                RecvProblemKind.Busy,
            )
        else -> problemOf(e).let { RecvProblem(it.text, it.fix) }
    }

/** A platform key translated in the reader's voice, with its own numbers. */
fun said(m: PageMessage): String = Words.format(m.key, m.args, m.suffix)

/**
 * Steps a keyed-quantity string by a whole number, keeping its shape — "2" in,
 * "3" out. A string that is not a number comes back unchanged.
 */
fun stepped(packs: String, step: Int): String {
    // BigDecimal rejects grouping commas and spaces, so "1,200" becomes "1200" before parsing.
    val s = packs.replace(",", "").trim()
    return try {
        // toPlainString keeps "10" from printing as "1E+1". "2.50" stepped by 1 gives "3.5";
        // "1,200" gives "1201".
        BigDecimal(s).add(BigDecimal(step)).stripTrailingZeros().toPlainString()
    } catch (e: NumberFormatException) {
        // A blank or non-numeric string falls here and comes back with its commas and spaces
        // intact.
        packs
    }
}
