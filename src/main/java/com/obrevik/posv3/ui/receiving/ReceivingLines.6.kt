package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.IconButton

// Card content for one receiving line: name, stock, delete button, quantity steppers, total and details.
@Composable
private fun ColumnScope.LineCardContent(
    scheme: ColorScheme,
    line: ReceivingScreenLine,
    model: ReceivingModel,
    enabled: Boolean,
    fields: LineFields,
    screen: ReceivingScreen,
) {
    // End padding is only 4dp so the delete button sits near the edge; the rows below add 12dp,
    // giving 4 + 12 = 16dp to match the start inset.
    Column(modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // The weighted name column fills the width left beside the delete button, so long
            // names wrap or ellipsize instead of pushing the button off.
            Column(modifier = Modifier.weight(1f).padding(top = 6.dp)) {
                Text(
                    text = line.name,
                    color = scheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // Test tags carry the line key so each card's fields can be told apart.
                Text(
                    text = "${Words.line("sales_item_number")} ${line.number}  ·  ${stockOf(line)}",
                    modifier = Modifier.testTag("recv-stock-${line.line}"),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Remove this line.
            IconButton(
                onClick = { model.deleteLine(line) },
                modifier = Modifier.testTag("recv-delete-${line.line}"),
                enabled = enabled,
            ) {
                // Delete icon
                Icon(
                    imageVector = Icons.Outlined.Delete,
                    contentDescription = "${Words.line("common_delete")} ${line.name}",
                    tint = scheme.error,
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // Quantity stepper + pack unit + total.
        Row(modifier = Modifier.padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Decrease quantity stepper
            Stepper(
                icon = Icons.Filled.Remove,
                description = Words.line("rpos_receivings_qty_less"),
                enabled = enabled,
                tag = "recv-less-${line.line}",
                size = 36.dp,
                onClick = { model.step(line, -1) },
            )
            // A fixed 48dp width keeps the plus button in place as the quantity text grows or
            // shrinks.
            Text(
                text = fields.packs,
                modifier = Modifier.width(48.dp).testTag("recv-qty-${line.line}"),
                color = scheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            // Increase quantity stepper
            Stepper(
                icon = Icons.Filled.Add,
                description = Words.line("rpos_receivings_qty_more"),
                enabled = enabled,
                tag = "recv-more-${line.line}",
                size = 36.dp,
                onClick = { model.step(line, 1) },
            )
            Spacer(Modifier.width(10.dp))
            // Label of the chosen pack, or the raw pack value when no choice matches.
            val choice = line.packs.firstOrNull { it.value == fields.pack }
            val label = choice?.label ?: fields.pack
            Text(
                text = "× $label",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // This weighted spacer takes the leftover width and pushes the total to the right end
            // of the row.
            Spacer(Modifier.weight(1f))
            // Line total.
            Text(
                text = line.totalText,
                modifier = Modifier.testTag("recv-total-${line.line}"),
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // Cost/price detail, description and serial/expiry.
        val subLines = buildList {
            // Cost and SRP are listed only when the screen allows prices to be shown.
            if (screen.showPrices) {
                add("${Words.line("receivings_cost")} ${line.costText}")
                add("${Words.line("receivings_srp")} ${line.srpText}")
            }
            if (line.description.isNotEmpty()) add(line.description)
            // Serial and expiry appear only for serialized lines, and each is skipped when empty,
            // so a serialized line with neither adds nothing.
            if (line.isSerialized) {
                if (line.serialNumber.isNotEmpty()) add("${Words.line("receivings_serial_abbrv")} ${line.serialNumber}")
                if (line.expiry.isNotEmpty()) add("${Words.line("receivings_expiration_date_abbrv")} ${line.expiry}")
            }
        }
        // With no detail lines, both the spacer and the text are skipped, so the card leaves no
        // empty gap.
        if (subLines.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = subLines.joinToString("  ·  "),
                modifier = Modifier.padding(end = 12.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
