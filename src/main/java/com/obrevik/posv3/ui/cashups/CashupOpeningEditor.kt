/*
 * Renders the sheet for opening a cash-up from an OpeningEditorState, which supplies the form
 * data, the entered amount, errors, the saving flag and a focus counter. When form.blocked is set,
 * FormHost gets no Verify button and the body shows only a warning. Otherwise the body shows help
 * text, a who/when line, an amount field, a default-float note and any wallets. Typed amounts are
 * written back into the state. Both the Verify button and the field's done action call onVerify.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.localTablet

/** The Opening sheet: takes the opening cash amount; the drawer's default float is shown as guidance text only. */
@Composable
fun CashupOpeningEditor(e: OpeningEditorState, open: Boolean, onVerify: () -> Unit, onClose: () -> Unit) {
    val form = e.form
    val brand = localBrand.current
    // A non-null blocked value both removes the save button and cuts the body short, and its
    // toString text fills the warning message.
    val blocked = form.blocked
    // Remembered so the focusRequester modifier and the LaunchedEffect below refer to the same
    // requester across recompositions.
    val focus = remember { FocusRequester() }
    // Passing null for save leaves FormHost without a Verify button, and the button is disabled
    // while e.saving is true.
    FormHost(
        open = open,
        title = e.title,
        errors = e.errors,
        save = if (blocked != null) null else FormButton(
            l("rpos_cashups_verify"), Icons.Filled.LockOpen, enabled = !e.saving,
            tag = "CashupOpeningVerify", onClick = { onVerify() },
        ),
        onClose = onClose,
        tag = "CashupOpening",
    ) {
        blocked?.let {
            InfoBar(BarTone.Warning, l("rpos_cashups_already_open", it.toString()), tag = "CashupOpeningBlocked")
            // Returning here leaves the content lambda, so nothing below it is composed while
            // blocked, including the focus effect.
            return@FormHost
        }
        Text(l("rpos_cashups_opening_help"), color = brand.ink, style = MaterialTheme.typography.bodyLarge)
        // Who and when, joined by a middle dot when a name is present.
        val who = "${form.who}${if (form.who.isNotEmpty()) " · " else ""}${form.whenText}"
        // With an empty who the line is just whenText, with no leading dot.
        Text(who, style = MaterialTheme.typography.bodySmall, color = brand.muted, modifier = Modifier.testTag("CashupOpeningWho"))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            val tablet = localTablet.current
            // The field reads e.amount and writes every change back to it. On tablets its width is
            // capped at 420dp, and focus is attached after the width so this field is the focus
            // target.
            BigAmount(
                label = l("cashups_open_amount_cash"), value = e.amount, onChange = { e.amount = it },
                symbol = form.currencySymbol, after = form.currencyAfter, tag = "CashupOpeningAmount",
                error = e.amountError, onDone = onVerify,
                modifier = (if (tablet) Modifier.widthIn(max = 420.dp) else Modifier).focusRequester(focus),
            )
            // Guidance line about the drawer's default.
            Text(
                text = if (form.defaultText.isNotEmpty()) l("rpos_cashups_open_default_note", form.defaultText)
                else l("rpos_cashups_open_no_default"),
                style = MaterialTheme.typography.bodySmall, color = brand.muted,
                modifier = Modifier.testTag("CashupOpeningNote"),
            )
        }
        // Lists the drawer's wallets by name.
        if (form.wallets.isNotEmpty()) {
            // Wallet names are joined with ", ", so two wallets named A and B show as "A, B".
            InfoBar(
                BarTone.Info,
                form.wallets.joinToString(", ") { it.name },
                message = Words.t("cu_ewallets_browser"),
                tag = "CashupOpeningWallets",
            )
        }
        // Request focus on the amount whenever the sheet is open and focusAsk changes.
        LaunchedEffect(open, e.focusAsk) { if (open) runCatching { focus.requestFocus() } }
    }
}
