/*
 * Renders the receiving page's side panel and the two numeric fields used on each line. SidePanel
 * reads everything from a ReceivingScreen snapshot and sends every edit back through
 * ReceivingModel: supplier selection and removal, line removal, and per-line quantity and
 * unit-price changes, the line edits addressed by index. The screen's mode decides the layout.
 * Requisition mode hides both totals and the per-line total row, and it swaps the editable
 * unit-price field for plain name and price text. Quantity and UnitPrice both delegate to
 * ReceiptField with a number keyboard and centered monospace text, differing only in text style
 * and the ₱ prefix.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.FilledTonalButton

/**
 * Side panel of the receiving page: the supplier picker (or the chosen supplier's
 * details), the running total, and the animated list of lines.
 */
@Composable
private fun ColumnScope.SidePanel(
    model: ReceivingModel,
    s: ReceivingScreen,
    sheet: Boolean,
    enabled: Boolean,
    onAddSupplier: () -> Unit,
    onCancel: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // Computed once and read by four branches: the header total, each line's name/total row, the
    // choice of price column, and the footer total.
    val isReq = s.mode == ReceivingMode.REQUISITION
    // The let lambda ends in a composable call that returns Unit, so its result is never null, and
    // the run branch after ?: runs only when s.supplier itself is null.
    s.supplier?.let { sup ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(40.dp),
                shape = CircleShape,
                color = cs.secondaryContainer,
                contentColor = cs.onSecondaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Storefront, null)
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the label and name all the width left after the 40dp icon and the
            // 12dp spacer.
            Column(Modifier.weight(1f)) {
                Text(
                    Words.line("receivings_supplier"),
                    style = MaterialTheme.typography.labelMedium, color = cs.onSurfaceVariant,
                )
                Text(
                    sup.name, style = MaterialTheme.typography.titleMedium, color = cs.onSurface,
                    modifier = Modifier.testTag("recv-supplier-name"),
                )
            }
        }
        // Each fact appears only when its string is non-empty. A supplier with only an email shows
        // one Fact row, and one with none of the three shows no fact column at all.
        if (sup.email.isNotEmpty() || sup.address.isNotEmpty() || sup.location.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (sup.email.isNotEmpty()) Fact(Words.line("receivings_supplier_email"), sup.email)
                if (sup.address.isNotEmpty()) Fact(Words.line("receivings_supplier_address"), sup.address)
                if (sup.location.isNotEmpty()) Fact(Words.line("receivings_supplier_location"), sup.location)
            }
        }
        // The label joins two localized words with a single space. Removal goes straight to the
        // model, and once the screen reports no supplier the picker branch below renders instead.
        DangerTextButton(
            Icons.Filled.Close,
            Words.line("common_remove") + " " + Words.line("suppliers_supplier"),
            model::removeSupplier,
            Modifier.align(Alignment.End).testTag("recv-remove-supplier"),
            enabled,
        )
    } ?: run {
        // The query is remembered inside the null-supplier branch, so it exists only while the
        // picker is composed. When a supplier is chosen and this branch leaves composition, the
        // typed text is discarded, and it starts empty when the picker returns.
        var query by remember { mutableStateOf("") }
        Text(
            Words.line("receivings_select_supplier"),
            style = MaterialTheme.typography.titleSmall, color = cs.onSurface,
        )
        // Picking a suggestion and submitting typed text both go through selectSupplier. The field
        // is cleared only when that returns true, so a name that does not resolve stays in the box
        // for correction. noMatchText formats the current query into the no-match message.
        SuggestField(
            query = query,
            onQueryChange = { query = it },
            label = Words.line("receivings_supplier"),
            placeholder = Words.line("receivings_start_typing_supplier_name"),
            suggest = model::suggestSuppliers,
            noMatchText = { q -> Words.t("recv_no_suppliers_match", q) },
            onSelect = { sel -> if (model.selectSupplier(sel)) query = "" },
            onSubmit = { typed -> if (model.selectSupplier(typed)) query = "" },
            enabled = enabled,
            leadingIcon = Icons.Filled.Storefront,
            testTag = "recv-supplier-box",
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Offering to add a new supplier depends on the screen's canSuppliers flag. The click
        // itself is handled by the caller's onAddSupplier, not by the model.
        if (s.canSuppliers) {
            FilledTonalButton(
                onClick = onAddSupplier,
                modifier = Modifier.align(Alignment.End).testTag("recv-add-supplier"),
                enabled = enabled,
            ) { Text(Words.line("suppliers_add_new")) }
        }
    }

    HorizontalDivider(color = cs.outlineVariant)

    // The header total is shown only outside requisition mode.
    if (!isReq) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                Words.line("sales_total"),
                style = MaterialTheme.typography.titleMedium,
                color = cs.onSurface,
                modifier = Modifier.weight(1f),
            )
            Text(
                s.totalText,
                style = MaterialTheme.typography.headlineSmall,
                color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.testTag("recv-total"),
            )
        }
    }

    val showItems = s.lines.isNotEmpty()
    // Fades and expands the list in when the first line appears, and collapses it when the last
    // line is removed. The footer total sits inside this block, so it is never shown for an empty
    // receiving.
    AnimatedVisibility(
        visible = showItems,
        enter = fadeIn(Motion.enter()) +
            expandVertically(Motion.enter()),
        exit = fadeOut(Motion.exit()) +
            shrinkVertically(Motion.exit()),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The paper-ticket list: item rows divided by hairlines, the grand
            // total stamped below a heavier rule.
            Successions(stagger = 14L, modifier = Modifier.fillMaxWidth()) {
            // The index captured by each callback is the line's position in s.lines at composition
            // time, so removal and edits address lines by position. The test tags use productId
            // instead.
            s.lines.forEachIndexed { index, l ->
                Column {
                    // The divider is drawn only between lines, never above the first one. Three
                    // lines get two dividers.
                    if (index > 0) HorizontalDivider(
                        color = cs.outlineVariant,
                        modifier = Modifier.padding(vertical = 6.dp),
                    )
                    if (!isReq) {
                        Spacer(Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // fill = false lets a short name take only its own width, while a long
                            // one shrinks instead of pushing the line total out of the row. The
                            // total keeps its natural width.
                            AutoShrinkText(
                                l.name,
                                modifier = Modifier.weight(1f, fill = false),
                                max = MaterialTheme.typography.bodyMedium,
                                min = MaterialTheme.typography.bodySmall,
                                color = cs.onSurface,
                            )
                            AutoShrinkText(
                                l.lineTotalText, max = MaterialTheme.typography.titleSmall,
                                min = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.SemiBold, color = cs.onSurface,
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Removes the line at this position. It is disabled along with the other
                        // controls when enabled is false.
                        IconButton(
                            icon = Icons.Filled.Remove,
                            contentDescription = Words.line("sales_remove"),
                            onClick = { model.removeAt(index) },
                            enabled = enabled,
                            style = UnifiedIconStyle.Round,
                        )
                        // Outside requisition mode, Quantity and UnitPrice each carry weight(1f),
                        // so they split the width left after the remove button and the 8dp spacer
                        // equally. Every keystroke's text is passed unchanged to setQuantityAt.
                        Quantity(
                            l.quantityText, Modifier.weight(1f),
                            Words.line("common_quantity"),
                            { model.setQuantityAt(index, it) },
                            enabled, "recv-qty-${l.productId}",
                        )
                        if (isReq) {
                            // In requisition mode this column, right-aligned, replaces both the
                            // price field and the name/total row above. The name therefore appears
                            // only here, beside the quantity.
                            Column(Modifier.weight(1f, fill = false), horizontalAlignment = Alignment.End) {
                                AutoShrinkText(
                                    l.name, max = MaterialTheme.typography.bodyMedium,
                                    min = MaterialTheme.typography.bodySmall, color = cs.onSurface,
                                )
                                // The unit-price text is shown only when it is non-empty, so a
                                // line without a price shows just its name.
                                if (l.unitPriceText.isNotEmpty()) {
                                    AutoShrinkText(
                                        l.unitPriceText, max = MaterialTheme.typography.labelMedium,
                                        min = MaterialTheme.typography.labelSmall,
                                        color = cs.onSurfaceVariant,
                                    )
                                }
                            }
                        } else {
                            Spacer(Modifier.width(8.dp))
                            UnitPrice(
                                l.unitPriceText, Modifier.weight(1f),
                                Words.line("receivings_unit_price"),
                                { model.setUnitPriceAt(index, it) },
                                enabled, "recv-price-${l.productId}",
                            )
                        }
                    }
                }
            }
                // Outside requisition mode the total is shown twice, once in the header row above
                // and once here at the foot of the list. The heavier cs.outline rule separates it
                // from the lighter line dividers.
                if (!isReq) {
                    Column(Modifier.fillMaxWidth()) {
                        HorizontalDivider(color = cs.outline)
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                Words.line("sales_total"),
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold,
                                color = cs.onSurface, modifier = Modifier.weight(1f, fill = false),
                            )
                            AutoShrinkText(
                                s.totalText,
                                max = MaterialTheme.typography.headlineSmall,
                                min = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold, color = cs.onSurface,
                                testTag = "recv-grand-total",
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Quantity field. */
@Composable
private fun Quantity(
    value: String,
    modifier: Modifier,
    label: String,
    onChange: (String) -> Unit,
    enabled: Boolean,
    testTag: String,
) {
    // Uses a number keyboard, centered monospace digits and the larger titleLarge style. The text
    // goes to the caller's onChange as typed, and any parsing is left to whoever handles it.
    ReceiptField(
        value = value,
        onValueChange = onChange,
        label = label,
        modifier = modifier,
        enabled = enabled,
        keyboardType = KeyboardType.Number,
        monospace = true,
        centered = true,
        textStyle = MaterialTheme.typography.titleLarge,
        testTag = testTag,
    )
}

/** Unit-price field with a ₱ prefix and centered numerals. */
@Composable
private fun UnitPrice(
    value: String,
    modifier: Modifier,
    label: String,
    onChange: (String) -> Unit,
    enabled: Boolean,
    testTag: String,
) {
    // Same field setup as Quantity, but it passes no textStyle, so ReceiptField's default style
    // applies. It adds a constant ₱ prefix, which is not part of the value sent to onChange.
    ReceiptField(
        value = value,
        onValueChange = onChange,
        label = label,
        modifier = modifier,
        enabled = enabled,
        keyboardType = KeyboardType.Number,
        monospace = true,
        centered = true,
        prefix = { Text("₱") },
        testTag = testTag,
    )
}
