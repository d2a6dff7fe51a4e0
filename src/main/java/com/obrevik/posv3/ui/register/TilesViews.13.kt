package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.CartLine
import com.obrevik.posv3.Words

// Expanded part of a ticket card: the price and discount rows, plus the
// under-row for lines that are not serialized.
@Composable
private fun AnimatedVisibilityScope.TicketCardDetails(
    line: CartLine,
    model: RegisterModel,
    inputs: LineInputs,
    selected: Boolean,
    scheme: ColorScheme,
) {
    Column(
        modifier = Modifier.padding(top = 6.dp, end = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both labels take at least 64dp, so the price and discount cells line up at the same
            // start whenever the labels fit in that width. A longer translated label pushes only
            // its own row's cell further right.
            Text(
                text = Words.t("col_price"),
                modifier = Modifier.widthIn(min = 64.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            // weight(1f) gives the cell the width the label leaves over. PriceCell fills that box,
            // while DiscountCell below is not told to.
            Box(Modifier.weight(1f)) {
                PriceCell(model, inputs, selected, Modifier.fillMaxWidth())
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = Words.t("col_discount"),
                modifier = Modifier.widthIn(min = 64.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Box(Modifier.weight(1f)) {
                DiscountCell(model, inputs, selected)
            }
        }
        if (!line.isSerialized) {
            UnderRow(model, inputs, selected, Modifier)
        }
    }
}
