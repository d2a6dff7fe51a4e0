/*
 * Draws receipt pieces in Compose: a full-width black divider and one items line laid out as
 * weighted columns for text, price, qty and amount. Every piece is painted in the same black
 * instead of the theme's colors. ItemsRow takes its text size and boldness from flags.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private val Ink = Color.Black

@Composable
internal fun Rule(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(2.dp).background(Ink))
}

// With span set, the left text also takes the room of the price and qty columns.
@Composable
internal fun ItemsRow(left: String, price: String, qty: String, amount: String, bold: Boolean = false, small: Boolean = false, span: Boolean = false) {
    val style = if (small) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium
    val weight = if (bold) FontWeight.SemiBold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Weight 4f equals the 2+1+1 of left, price and qty, so the weights total 5 either way.
        // With width W, amount gets (W-8)/5 with span against (W-24)/5 without, since one 8dp gap
        // replaces three.
        Text(left, modifier = Modifier.weight(if (span) 4f else 2f), color = Ink, style = style, fontWeight = weight)
        if (!span) {
            Text(price, modifier = Modifier.weight(1f), color = Ink, style = style, fontWeight = weight, textAlign = TextAlign.End)
            Text(qty, modifier = Modifier.weight(1f), color = Ink, style = style, fontWeight = weight, textAlign = TextAlign.End)
        }
        // Amount is always drawn, right-aligned, with span or without.
        Text(amount, modifier = Modifier.weight(1f), color = Ink, style = style, fontWeight = weight, textAlign = TextAlign.End)
    }
}
