/*
 * Renders the register cart as a scrolling column of line cards, newest line first, or an
 * empty-cart placeholder when there are no lines. CartCards reads the lines from the model's
 * current view, reverses them and hands each to cartLineItem. LineCard draws one line's name,
 * quantity and totals, then its discount, voucher and Advanced controls. The enabled flag is
 * passed down to every control, and the Advanced action writes the row into model.editing.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CartLine
import com.obrevik.posv3.R
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand

@Composable
internal fun CartCards(
    model: RegisterModel,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // A null view or null line list yields an empty list, which takes the placeholder path below.
    val lines = model.view?.lines?.reversed() ?: emptyList()  // newest on top
    // The placeholder is not inside the LazyColumn, so contentPadding is applied here by hand to
    // keep it within the same insets.
    if (lines.isEmpty()) { EmptyCart(modifier.padding(contentPadding).fillMaxSize()); return }

    LazyColumn(
        modifier = modifier.testTag("CartLines"),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys must be unique per line, or LazyColumn throws. Keying by line keeps each card's
        // state attached to its line as new lines are prepended and the positions shift.
        items(lines, key = { it.line }) { line -> cartLineItem(line, model, enabled) }
    }
}

@Composable
fun LineCard(
    model: RegisterModel,
    row: LineInputs,
    enabled: Boolean,
    modifier: Modifier,
) {
    val brand = LocalBrand.current
    val line = row.source
    val words = LineWords.of(line, model.rules)
    // Screen readers get one combined description of name, quantity and discounted total, built
    // from the line_speech string.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = Words.t("line_speech", line.name, line.quantityText, line.discountedTotalText) },
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(line.name, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium, maxLines = 2)
                    // Quantity text turns the brand success colour when the line carries a
                    // discount.
                    Text(line.quantityText, style = MaterialTheme.typography.labelSmall,
                        color = if (line.hasDiscount) brand.success else MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // The struck-through original total appears only on discounted lines, above
                    // the discounted total.
                    if (line.hasDiscount) Text(
                        line.originalTotalText,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textDecoration = TextDecoration.LineThrough,
                    )
                    Text(line.discountedTotalText, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                }
            }

            KvCompactRow(R.string.disc_line) {
                // The controls sit side by side when they fit and stack otherwise.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    // With 420dp available, sideBySide is true and the controls share a row. With
                    // 400dp it is false and they stack.
                    val sideBySide = maxWidth >= 408.dp
                    LineCardDiscount(model, row, line, brand, enabled, stacked = !sideBySide)
                }
            }
            // Voucher spans the card width; Advanced is aligned to the end below it.
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                LineCardVoucher(model, row, line, brand, enabled)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Tapping Advanced stores this row in model.editing. Nothing else changes
                    // here.
                    LineCardAdvanced(brand, enabled) { model.editing = row }
                }
            }
        }
    }
}
