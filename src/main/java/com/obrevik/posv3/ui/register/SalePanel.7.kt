package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton

@Composable
internal fun PaymentSection(model: RegisterModel, enabled: Boolean, buttons: Boolean, compact: Boolean = false) {
    val brand = LocalBrand.current
    // Nothing is drawn until the model has a view.
    val view = model.view ?: return
    // A sale with no lines shows no payment section at all.
    if (view.lines.isEmpty()) return
    // Once payments cover the total, the type choice and amount field are disabled and the
    // take-payment button is not drawn, so no further payment can be added.
    val paymentsCoverTotal = view.totals.paymentsCoverTotal
    val shown = PaymentShown.of(view, model.selectedType())
    // Focus the amount field each time the model bumps its focus tick.
    val amountFocus = remember { FocusRequester() }
    // Keyed on the tick, so each bump relaunches the effect; recomposing with the same value does
    // not refocus.
    LaunchedEffect(model.focusAmountTick) {
        // The tick starts at zero, so nothing is focused on first composition. requestFocus can
        // throw while the requester is not yet attached to a composed field, and that failure is
        // dropped.
        if (model.focusAmountTick > 0) runCatching { amountFocus.requestFocus() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(
            Words.t("paid_by"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // Disabled, not hidden, once the total is covered, so the chosen type stays visible.
        PaymentTypes(model, enabled && !paymentsCoverTotal)
        // The amount field, placed either beside the take-payment button or at full width.
        val amountArea: @Composable (Modifier) -> Unit = { areaModifier ->
            SuggestField(
                value = model.amount.value,
                onValueChange = model::onAmountChange,
                suggestion = model.amountFound,
                onAccept = { model.addPayment(it ?: model.amount.text) },
                onIgnore = { model.amountFound = null },
                label = Words.t(if (shown.giftCard) "giftcard_number" else "amount_given"),
                modifier = areaModifier.focusRequester(amountFocus),
                enabled = enabled && !paymentsCoverTotal,
                keyboard = if (shown.giftCard)
                    androidx.compose.ui.text.input.KeyboardType.Ascii
                else
                    androidx.compose.ui.text.input.KeyboardType.Decimal,
                imeAction = ImeAction.Done,
                // The first focus marks the amount field as reached.
                onFocusChange = { focused ->
                    if (focused && !model.amountFocused) model.amount.reached()
                    model.amountFocused = focused
                },
                message = model.amountNote?.let { Words.t(it) },
                messageIsError = model.amountNote != null
            )
        }
        // The side-by-side row is used only when the button will actually appear; otherwise the
        // field would sit alone in a row, so it falls through to full width.
        if (buttons && compact && !paymentsCoverTotal) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Weight gives the field whatever width the capped button leaves.
                amountArea(Modifier.weight(1f))
                // The take-payment button is capped in width when the amount field sits beside it.
                MainButton(
                    Icons.Filled.Payments,
                    Words.t("take_payment"),
                    { model.addPayment() },
                    Modifier.padding(top = 6.dp).widthIn(max = 180.dp),
                    enabled = enabled,
                    big = true,
                    false
                )
            }
        } else {
            // Reached in non-compact layouts and whenever the button is off or the total is
            // already covered.
            amountArea(Modifier.fillMaxWidth())
            if (buttons && !paymentsCoverTotal) {
                MainButton(
                    Icons.Filled.Payments,
                    Words.t("take_payment"),
                    { model.addPayment() },
                    Modifier.fillMaxWidth(),
                    enabled = enabled,
                    big = true
                )
            }
        }
        // Finish-sale depends only on the view flags, not on whether payments cover the total.
        if (buttons && view.completeOffered && view.posMode) {
            MainButton(
                Icons.Filled.DoneAll,
                Words.t("finish_sale"),
                model::complete,
                Modifier.fillMaxWidth(),
                enabled = enabled,
                big = true
            )
        }
        // Payments already taken, each with a delete button.
        if (view.payments.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                view.payments.forEach { line ->
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Filled.Check,
                            null,
                            modifier = Modifier.size(18.dp),
                            tint = brand.success
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            line.text,
                            modifier = Modifier.weight(1f),
                            color = brand.ink,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // Removal passes the payment line itself, so the model decides which
                        // payment it matches.
                        IconButton(onClick = { model.removePayment(line) }, enabled = enabled) {
                            Icon(
                                Icons.Outlined.Delete,
                                Words.t("delete_payment", line.text),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }
        }
    }
}
