package com.obrevik.posv3.ui.register

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pulse

// Draws the item count, subtotal, VAT note, special sale summary, taxes, total and
// payment rows for the register view.
@Composable
fun TotalsSection(model: RegisterModel) {
    val brand = LocalBrand.current
    // With no view, nothing is drawn.
    val view = model.view ?: return
    val totals = view.totals
    val empty = view.lines.isEmpty()
    val shown = PaymentShown.of(view, model.selectedType())
    val changeScale = remember { Animatable(1f) }
    // Pulse the change row whenever the model bumps its pulse tick.
    LaunchedEffect(model.pulseTick) {
        // The effect also runs on first composition, so a tick of 0 means no bump has happened yet
        // and nothing pulses.
        if (model.pulseTick > 0) changeScale.pulse()
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only an item count of exactly 1 uses the singular key; 0 uses the plural.
        LabelRow(Words.t(if (view.itemCount == 1L) "items_count_one" else "items_count", view.itemCount), view.totalUnits)
        LabelRow(Words.t("subtotal"), totals.subtotalText)
        if (view.vatExempt) {
            Text(Words.t("vat_exempt"), color = brand.ink, style = MaterialTheme.typography.titleSmall)
        }
        view.special?.let { special ->
            if (special.covered < special.lines) {
                Text(
                    Words.t("special_summary", special.code, special.covered, special.lines),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        view.taxes.forEach { tax ->
            val item = TextItem.of(tax.text)
            LabelRow(item.label, item.amount)
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outlineVariant)
        LabelRow(Words.t("total"), shown.total, strong = true)
        // Payment and change rows are hidden while the sale has no lines.
        if (!empty) {
            LabelRow(Words.t("payments_received"), totals.paymentsTotalText, modifier = Modifier.padding(top = 2.dp))
            LabelRow(
                Words.t("change_amount"),
                shown.change,
                modifier = Modifier.padding(top = 2.dp).graphicsLayer {
                    scaleX = changeScale.value
                    scaleY = changeScale.value
                },
                emphasized = true,
                color = brand.danger,
            )
        }
    }
}
