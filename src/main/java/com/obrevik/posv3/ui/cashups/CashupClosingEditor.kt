/*
 * Renders a multi-step form for closing a cashup inside FormHost. It reads everything from a
 * ClosingEditorState and writes user input straight back into it: the counted amounts, the
 * denomination pieces, the remark and the count panel's open flag. Step 0 takes the cash count,
 * step 1 the e-wallet count, and any later step shows the drawer figures and an optional remark.
 * Two effects run alongside the form: one asks the caller to redraw when the state's key moves
 * past the last drawn key, and one moves focus to the field the state asks for.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.LocalTablet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Editor for closing a cashup: cash counted, e-wallet counted, then figures and remark,
 * one step each.
 */
@Composable
fun CashupClosingEditor(
    e: ClosingEditorState,
    open: Boolean,
    onRedraw: suspend () -> Unit,
    onVerify: () -> Unit,
    onClose: () -> Unit,
) {
    val form = e.form
    val brand = LocalBrand.current
    val tablet = LocalTablet.current
    // Each requester is remembered so the same instance stays attached to its field across
    // recompositions.
    val countedFocus = remember { FocusRequester() }
    val gcashFocus = remember { FocusRequester() }
    val remarkFocus = remember { FocusRequester() }

    // Keying on e.key and open restarts the effect whenever either changes, which cancels a
    // pending run. If the key changes at 0 ms and again at 200 ms, the first delay is cancelled
    // and only one onRedraw fires, at about 500 ms.
    LaunchedEffect(e.key, open) {
        // Nothing to do while the editor is closed, while a save is in flight, or when this key
        // has already been drawn.
        if (!open || e.key == e.drawnKey || e.saving) return@LaunchedEffect
        delay(300L)
        // Main.immediate runs onRedraw on the main thread, skipping a re-dispatch if the coroutine
        // is already there.
        withContext(Dispatchers.Main.immediate) { onRedraw() }
    }

    // The step list is handed to FormHost only while the cashup is open; otherwise it gets null.
    val steps = if (e.open) e.steps else null
    // Verify is offered only when no e-wallets are left to count.
    val verify = if (e.open && form.wallets.isEmpty()) {
        // The third argument is !e.saving, so the button's state follows the saving flag.
        FormButton(
            l("rpos_cashups_close_shift"), Icons.Filled.Lock,
            !e.saving, "CashupClosingVerify", onVerify,
        )
    } else {
        null
    }
    // The totals footer is built only on non-tablet layouts and only while the cashup is open. It
    // is wrapped as a lambda so FormHost composes it in its footer slot.
    val totals: (@Composable () -> Unit)? = if (!tablet && e.open) {
        ({ ClosingTotals(e) })
    } else {
        null
    }
    FormHost(
        open = open,
        title = l("rpos_cashups_shift", form.shift.toString()),
        onClose = onClose,
        steps = steps,
        errors = e.errors,
        save = verify,
        tag = "CashupClosing",
        footer = totals,
    ) { step ->
        if (form.wallets.isNotEmpty()) {
            // The wallet list comes before the open check, so it shows on every step and even when
            // the cashup is not open.
            InfoBar(
                BarTone.Info,
                form.wallets.joinToString(", ") { it.name },
                message = Words.t("cu_ewallets_browser"),
                tag = "CashupClosingWallets",
            )
        }
        // Returning here also skips composing the focus effect below, so no focus request happens
        // for a cashup that is not open.
        if (!e.open) return@FormHost
        // Only 0 and 1 have their own steps; 2 and any higher index fall through to the figures
        // step.
        when (step) {
            0 -> {
                Text(
                    text = l("rpos_cashups_closing_help"),
                    color = brand.ink,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // If openingText is "1,000.00", openedText is "08:00" and openedBy is empty, the
                // line reads "<label> 1,000.00 · 08:00" with no trailing separator.
                Text(
                    text = l("cashups_open_amount_cash") + " " + form.openingText +
                        " · " + form.openedText +
                        if (form.openedBy.isNotEmpty()) " · ${form.openedBy}" else "",
                    color = brand.muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("CashupClosingWho"),
                )
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // When the form is locked this field is read-only. On tablets its width is
                    // capped at 460 dp before the focus requester is attached.
                    BigAmount(
                        label = l("rpos_cashups_counted"),
                        value = e.counted,
                        onChange = { e.counted = it },
                        symbol = form.currencySymbol,
                        after = form.currencyAfter,
                        tag = "CashupClosingCounted",
                        error = e.countedError,
                        readOnly = form.locked,
                        onDone = onVerify,
                        modifier = Modifier.then(
                            if (tablet) Modifier.widthIn(max = 460.dp) else Modifier
                        ).focusRequester(countedFocus),
                    )
                    // This note appears only with the locked field, to say where the read-only
                    // amount came from.
                    if (form.locked) {
                        Text(
                            text = l("rpos_cashups_from_count"),
                            color = brand.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.testTag("CashupClosingFromCount"),
                        )
                    }
                }
                // Each piece count is stored in e.pieces under its denomination value, so editing
                // a line overwrites that key's count.
                DenominationCount(
                    open = e.countOpen,
                    onOpen = { e.countOpen = it },
                    lines = form.denominations,
                    countTotal = form.countTotal,
                    pieces = e.pieces,
                    onPieces = { value, n -> e.pieces[value] = n },
                    errors = e.countErrors,
                    prefix = "Closing",
                    onDone = onVerify,
                )
            }
            // Unlike the cash field, this field has no readOnly flag, so it stays editable even
            // when the form is locked.
            1 -> BigAmount(
                label = l("rpos_cashups_gcash_counted"),
                value = e.gcash,
                onChange = { e.gcash = it },
                symbol = form.currencySymbol,
                after = form.currencyAfter,
                tag = "CashupClosingGcash",
                error = e.gcashError,
                onDone = onVerify,
                help = l("rpos_cashups_gcash_help"),
                modifier = Modifier.then(
                    if (tablet) Modifier.widthIn(max = 460.dp) else Modifier
                ).focusRequester(gcashFocus),
            )
            else -> {
                DrawerFiguresView(form.figures, prefix = "CashupClosingFigures")
                // The remark field is composed only when remarkShown is set, and it allows three
                // lines of up to 255 characters.
                if (e.remarkShown) {
                    FormText(
                        l("rpos_cashups_remark"),
                        e.remark,
                        { e.remark = it },
                        Modifier.fillMaxWidth().focusRequester(remarkFocus),
                        error = e.remarkError, lines = 3,
                        maxLength = 255,
                        testTag = "CashupClosingRemark",
                    )
                }
            }
        }
        // Moves focus to the field the state asks for, when it belongs to this step.
        LaunchedEffect(open, e.focusAsk, step) {
            if (!open) return@LaunchedEffect
            // focusAsk 0 is checked first, so in that case only the counted field on step 0 can
            // get focus and focusField is ignored. Otherwise focusField must match the current
            // step: "remark" on step 2 picks remarkFocus, but on step 1 it picks nothing.
            val target = when {
                e.focusAsk == 0 -> when (step) {
                    0 -> if (!form.locked) countedFocus else null
                    else -> null
                }
                e.focusField == "gcash_counted" && step == 1 -> gcashFocus
                e.focusField == "remark" && step == 2 -> remarkFocus
                e.focusField == "closed_amount_cash" &&
                    step == 0 && !form.locked -> countedFocus
                else -> null
            }
            // requestFocus throws if the requester is not attached to a composed field, as when
            // the remark is hidden. runCatching drops that failure instead of crashing.
            runCatching { target?.requestFocus() }
        }
    }
}

/** The totals for a closing — counted / expected with the verdict chip. */
@Composable
private fun ClosingTotals(e: ClosingEditorState) {
    val brand = LocalBrand.current
    val figures = e.form.figures
    // The totals card is tagged so tests can find it inside the footer.
    Surface(
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .testTag("CashupClosingTotals"),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The label takes the leftover width and ellipsizes, while the value beside it
                // never wraps.
                Text(
                    text = l("rpos_cashups_counted"),
                    color = brand.muted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                )
                // countedText may be null, for example before anything is counted, and then a dash
                // is shown.
                Text(
                    text = figures.countedText ?: "—",
                    color = brand.ink,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    softWrap = false,
                    modifier = Modifier.testTag("CashupClosingTotalCounted"),
                )
                Spacer(Modifier.width(10.dp))
                // The chip's colour state and its text both come from the same verdict, so they
                // cannot disagree.
                Chip(
                    figures.verdict.state, CashupWords.badge(figures.verdict),
                    tag = "CashupClosingTotalVerdict",
                )
            }
            // The expected amount sits below the counted one in a lighter tone, and it is always
            // present because expectedText is read without a fallback.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = l("rpos_cashups_expected"),
                    color = brand.muted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                )
                Text(
                    text = figures.expectedText,
                    color = brand.soft,
                    style = MaterialTheme.typography.bodyMedium,
                    softWrap = false,
                )
            }
        }
    }
}
