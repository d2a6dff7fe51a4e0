package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

@Composable
fun CartTable(model: RegisterModel, columns: CartColumns, enabled: Boolean, modifier: Modifier = Modifier) {
    // Rows show in reverse of the view's order. A null view or null lines give an empty list,
    // which brings up EmptyCart.
    val lines = model.view?.lines?.reversed().orEmpty()
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(columns.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DeleteHead(columns)
            // The number column is left out in compact mode.
            if (!columns.compact) Head("col_number", Modifier.width(columns.number))
            // The item column takes whatever width the fixed columns leave.
            Head("col_item", Modifier.weight(1f))
            Head("col_price", Modifier.width(columns.price))
            Head("col_qty", Modifier.width(columns.qty))
            Head("col_discount", Modifier.width(columns.discount))
            Head("col_total", Modifier.width(columns.total), align = TextAlign.End)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // weight(1f) lets the cart area fill the height below the header.
        if (lines.isEmpty()) EmptyCart(Modifier.weight(1f).fillMaxWidth())
        else LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().testTag("CartLines"),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            // Keys come from line.line, so each row keeps its state when the list shifts. Compose
            // rejects duplicate keys, so these values must be unique. The index passed on is the
            // position in the reversed list.
            itemsIndexed(lines, key = { _, line -> line.line }) { index, line ->
                CartLineRow(model, columns, enabled, index, line)
            }
        }
    }
}

@Composable
private fun Head(word: String, modifier: Modifier, align: TextAlign = TextAlign.Center) {
    Text(Words.t(word), modifier = modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold, textAlign = align, maxLines = 1, style = MaterialTheme.typography.labelLarge)
}
