package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.PaymentLine
import com.obrevik.posv3.ui.common.FilterChip

// Payment-type selector: lays out the payment choices as a segmented row or a wrapping
// row of filter chips, depending on how much width each choice gets, plus its helpers.

private fun deletePaymentLine(model: RegisterModel, line: PaymentLine) {
    model.deletePayment(line.key)
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun PaymentTypes(model: RegisterModel, enabled: Boolean) {
    // Payment types come only from the loaded rules; with none loaded, nothing is drawn.
    val types = model.rules.paymentTypes()
    if (types.isEmpty()) return
    // Selection is matched on rule.type; if it matches no loaded type, nothing is shown selected.
    val selected = model.selectedType()
    // Decide presentation from the width the row actually gets (BoxWithConstraints): a
    // segmented row shows only when every equal-width segment can fit the WIDEST label.
    // Otherwise the choices wrap as chips.
    //
    // The minimum segment width is derived, not a constant: the longest label measured in
    // labelLarge + 12dp horizontal padding on each side + 26dp for the leading icon slot
    // + a 2dp guard for fractional-px accumulation.
    val labelStyle = MaterialTheme.typography.labelLarge
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Re-measured only when the types or label style change, not when the available width changes.
    val segmentMinDp = remember(types, labelStyle) {
        // maxOf throws on an empty list; the early return above keeps types non-empty here. Widths
        // are measured in pixels.
        val widest = types.maxOf { textMeasurer.measure(it.label, labelStyle).size.width }
        // The pixel width is converted with the current density before the dp allowances are
        // added.
        with(density) { widest.toDp() + (12.dp * 2) + 26.dp + 2.dp }
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // More than four types always fall back to chips, whatever the width. Each segment gets an
        // equal share: with 3 types in 360dp, each gets 120dp, and a widest label of 60dp needs 60
        // + 24 + 26 + 2 = 112dp, so the segmented row is used.
        val useSegmented = types.size <= 4 && maxWidth / types.size >= segmentMinDp
        if (useSegmented) {
            // Both layouts share the "PaymentTypes" tag, so tests find the selector whichever
            // layout is chosen.
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("PaymentTypes")) {
                types.forEachIndexed { index, rule ->
                    val on = rule.type == selected
                    // Keyed on model and rule, so the click lambda keeps its identity across
                    // recompositions when only the selection changes.
                    val onTogglePayment = remember(model, rule) {
                        { model.setPaymentType(rule.type) }
                    }
                    SegmentedButton(
                        selected = on,
                        onClick = onTogglePayment,
                        shape = SegmentedButtonDefaults.itemShape(index, types.size),
                        enabled = enabled,
                        // Icon convention: the default check marks the selected segment; the
                        // method icon is unselected-only (an active icon would stack next to
                        // the check). active/inactiveContent are passed explicitly so the rule
                        // is unambiguous rather than relying on the param defaults.
                        icon = {
                            SegmentedButtonDefaults.Icon(
                                active = on,
                                inactiveContent = {
                                    Icon(
                                        imageVector = typeIcon(rule.type),
                                        contentDescription = null,
                                        modifier = Modifier.size(SegmentedButtonDefaults.IconSize),
                                    )
                                },
                            )
                        },
                        label = { Text(rule.label, maxLines = 1) },
                    )
                }
            }
        } else {
            // Spacing is set only between chips in a line; wrapped lines use the default vertical
            // arrangement.
            FlowRow(
                Modifier.testTag("PaymentTypes"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                types.forEach { rule ->
                    val on = rule.type == selected
                    // Kept stable across recompositions the same way as the segment click handler.
                    val onTogglePaymentSmall = remember(model, rule) {
                        { model.setPaymentType(rule.type) }
                    }
                    // Unlike the one-line segment labels, chip labels are not limited to one line.
                    FilterChip(
                        selected = on,
                        onClick = onTogglePaymentSmall,
                        label = { Text(rule.label) },
                        enabled = enabled,
                        // Keeps each chip at least 40dp tall.
                        modifier = Modifier.heightIn(min = 40.dp),
                        leadingIcon = {
                            Icon(
                                imageVector = if (on) Icons.Filled.Check else typeIcon(rule.type),
                                contentDescription = null,
                                modifier = Modifier.size(FilterChipDefaults.IconSize),
                            )
                        },
                    )
                }
            }
        }
    }
}

/** Icon per tender type: Cash, Gift Card, anything else. */
private fun typeIcon(type: String): ImageVector = when (type) {
    "Cash" -> Icons.Filled.Payments
    "Gift Card" -> Icons.Filled.CreditCard
    else -> Icons.Filled.Wallet
}
