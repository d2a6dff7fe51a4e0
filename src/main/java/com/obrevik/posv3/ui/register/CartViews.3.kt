package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

@Composable
private fun TableRow(model: RegisterModel, inputs: LineInputs, columns: CartColumns, enabled: Boolean) {
    val brand = LocalBrand.current
    val line = inputs.source
    val words = LineWords.of(line, model.rules)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .semantics {
                // Screen readers hear the whole line as one summary of name, quantity and
                // discounted total.
                contentDescription = Words.t(
                    "line_speech",
                    line.name,
                    line.quantityText,
                    line.discountedTotalText
                )
            },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(columns.gap)) {
            Box(Modifier.width(columns.delete), contentAlignment = Alignment.Center) {
                DeleteButton(model, inputs, enabled)
            }
            // Compact layouts drop the number column, so the number moves under the name as a
            // caption instead, and the item number stays visible either way.
            if (!columns.compact) {
                Text(words.number, Modifier.width(columns.number), color = brand.soft, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            // The name column takes whatever width the fixed-width columns leave.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(line.name, color = brand.ink, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                if (columns.compact) {
                    Caption(Words.t("item_no", words.number), TextAlign.Center)
                }
                // An empty stock text gets no caption, so it adds no blank row.
                if (words.stock.isNotEmpty()) {
                    Caption(words.stock, TextAlign.Center)
                }
                Special(words)
            }
            Box(Modifier.width(columns.price), contentAlignment = Alignment.Center) {
                PriceCell(model, inputs, enabled)
            }
            Box(Modifier.width(columns.qty), contentAlignment = Alignment.Center) {
                QtyCell(model, inputs, enabled)
            }
            Box(Modifier.width(columns.discount), contentAlignment = Alignment.Center) {
                DiscountCell(model, inputs, enabled)
            }
            Box(Modifier.width(columns.total), contentAlignment = Alignment.CenterEnd) {
                TotalCell(model, inputs, enabled)
            }
        }
        // Indenting by the delete width plus one gap lines the under-row up with the first column
        // after the delete button; with delete 40dp and gap 8dp it starts at 48dp.
        UnderRow(model, inputs, enabled, Modifier.padding(start = columns.delete + columns.gap))
    }
}
