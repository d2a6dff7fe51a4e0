package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CartLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Brand

// Body of one register line card: the item name and captions beside the delete
// control, then the price/quantity row, the discount/total row and the row beneath.
@Composable
private fun LineCardContent(model: RegisterModel, inputs: LineInputs, enabled: Boolean, line: CartLine, brand: Brand, words: LineWords) {
    Column(Modifier.padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1f gives the text column all width the delete control leaves, so long names
            // wrap instead of pushing the control off the card.
            Column(Modifier.weight(1f).padding(top = 8.dp)) {
                Text(line.name, color = brand.ink, style = MaterialTheme.typography.titleMedium)
                Caption(Words.t("item_no", words.number))
                // Skipped when empty so no blank caption line is laid out.
                if (words.stock.isNotEmpty()) Caption(words.stock)
                Special(words, Alignment.Start)
            }
            DeleteButton(model, inputs, enabled)
        }

        Spacer(Modifier.height(10.dp))

        // The 12.dp end inset plus the card's 4.dp gives 16.dp, matching the start padding. The
        // header row skips it so the delete control sits nearer the edge.
        Row(Modifier.padding(end = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
            Labeled("col_price", Modifier.weight(1f)) { PriceCell(model, inputs, enabled, Modifier.fillMaxWidth()) }
            // Quantity has a fixed 152.dp; price takes the rest.
            Labeled("col_qty", Modifier.width(152.dp)) { QtyCell(model, inputs, enabled) }
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.padding(end = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Labeled("col_discount", Modifier.weight(1f)) { DiscountCell(model, inputs, enabled) }
            // Total is at least 96.dp and may grow; discount takes what remains.
            Labeled("col_total", Modifier.widthIn(min = 96.dp), Alignment.End) { TotalCell(model, inputs, enabled, true) }
        }
        UnderRow(model, inputs, enabled, Modifier.padding(end = 12.dp))
    }
}
