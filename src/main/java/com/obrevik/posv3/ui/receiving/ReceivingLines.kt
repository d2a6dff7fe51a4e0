package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words

// Column widths of the receiving lines: 0.dp hides a column, a negative width makes it take the remaining space.
fun lineWidths(compact: Boolean, prices: Boolean) = when {
    // The compact layout always hides the item number column. Cost and SRP are hidden whenever
    // prices are off.
    compact -> listOf(
        36.dp, 0.dp, (-1).dp, if (prices) 84.dp else 0.dp,
        if (prices) 84.dp else 0.dp, 116.dp, 84.dp, 88.dp,
    )
    else -> listOf(
        44.dp, 96.dp, (-1).dp, if (prices) 96.dp else 0.dp,
        if (prices) 96.dp else 0.dp, 128.dp, 104.dp, 100.dp,
    )
}

/** Text of the "in stock" column for a line. */
fun stockOf(line: ReceivingScreenLine): String = said(line.inStock)

@Composable
fun LinesHead(s: ReceivingScreen, compact: Boolean) {
    val w = lineWidths(compact, s.showPrices)
    // The titles must stay in the same order as the widths from lineWidths, because both are read
    // by the same index.
    val t = listOf(
        Words.line("common_delete"), Words.line("sales_item_number"),
        Words.line("receivings_item_name"), Words.line("receivings_cost"),
        Words.line("receivings_srp"), Words.line("receivings_quantity"),
        Words.line("receivings_ship_pack"), Words.line("receivings_total"),
    )
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A zero width skips the cell entirely, so a hidden column leaves no extra spacing gap.
        // The index i still counts hidden columns, so it stays aligned with the titles in t.
        w.forEachIndexed { i, width ->
            if (width == 0.dp) return@forEachIndexed
            // Only the item name column has a negative width. It gets weight 1f and fills whatever
            // the fixed columns leave.
            val cellMod = if (width < 0.dp) Modifier.weight(1f) else Modifier.width(width)
            // The delete column shows an icon instead of text. Its title is used only as the
            // icon's content description.
            if (i == 0) {
                Box(cellMod, contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Outlined.Delete, t[0], Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // The name column aligns to the start and the total to the end. All other headers
                // are centered.
                ColumnHead(
                    t[i],
                    cellMod,
                    textAlign = when (i) { 2 -> TextAlign.Start; 7 -> TextAlign.End; else -> TextAlign.Center },
                )
            }
        }
    }
}

@Composable
private fun CompactBox(
    value: String,
    innerTextField: @Composable () -> Unit,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    trailingIcon: @Composable (() -> Unit)? = null,
) {
    // This box never shows an error state and uses tighter padding (8 by 6 dp) than the default
    // outlined field.
    OutlinedTextFieldDefaults.DecorationBox(
        value = value,
        innerTextField = innerTextField,
        singleLine = true,
        enabled = enabled,
        interactionSource = interactionSource,
        isError = false,
        visualTransformation = VisualTransformation.None,
        trailingIcon = trailingIcon,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
        container = {
            OutlinedTextFieldDefaults.Container(
                enabled = enabled, isError = false,
                interactionSource = interactionSource,
                shape = MaterialTheme.shapes.small,
            )
        },
    )
}
