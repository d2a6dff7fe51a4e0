package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.IconButton

// Draws one receiving line: its delete button, number, name, stock, prices, quantity steppers,
// pack picker and total, with a flow row of extra controls below.
@Composable
internal fun LineRow(
    model: ReceivingModel,
    s: ReceivingScreen,
    line: ReceivingScreenLine,
    compact: Boolean,
    enabled: Boolean,
    divider: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // Field state is looked up by line number; a line without an entry draws nothing at all, not
    // even its divider.
    val fields = model.fields[line.line] ?: return

    // Column widths for the cells; compact rows use a narrower gap.
    val widths = lineWidths(compact, s.showPrices)
    val gap = if (compact) 4.dp else 8.dp

    // Test tags carry the line number so each row's controls can be found one by one when several
    // lines are shown.
    Column(modifier.fillMaxWidth().testTag("recv-line-${line.line}")) {
        if (divider) HorizontalDivider(Modifier.padding(horizontal = 12.dp), color = colors.outlineVariant)

        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, top = 10.dp, end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Delete.
            Box(cell(widths, 0), contentAlignment = Alignment.Center) {
                IconButton(
                    onClick = { model.deleteLine(line) },
                    modifier = Modifier.size(36.dp).testTag("recv-delete-${line.line}"),
                    enabled = enabled,
                ) {
                    Icon(
                        Icons.Outlined.Delete, contentDescription = "${Words.line("common_delete")} ${line.name}",
                        tint = colors.error,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            // Compact rows drop the number column and show the number under the name instead, so
            // cell slot 1 is only used here.
            if (!compact) {
                Text(
                    line.number, cell(widths, 1),
                    textAlign = TextAlign.Center, color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Name + stock.
            Column(Modifier.weight(1f)) {
                // The name has no cell slot; its weight lets it take whatever width the fixed
                // cells leave.
                Text(
                    line.name,
                    maxLines = 2, overflow = TextOverflow.Ellipsis, softWrap = true,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = colors.onSurface,
                )
                if (compact) {
                    Text(
                        "${Words.line("sales_item_number")} ${line.number}",
                        style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant,
                    )
                }
                Text(
                    stockOf(line),
                    Modifier.testTag("recv-stock-${line.line}"),
                    style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant,
                )
            }

            // Cells 3 and 4 are only drawn when prices are shown, so the row loses both columns
            // together.
            if (s.showPrices) {
                if (s.canChangePrice) {
                    // Cost and SRP edits are written straight into the line's field state;
                    // sendLine and leave then hand them to the model.
                    CellField(fields.cost, { fields.cost = it }, "${Words.line("receivings_cost")} ${line.name}",
                        { model.sendLine(line) }, { leave(model, line, fields) },
                        cell(widths, 3), enabled = enabled, tag = "recv-cost-${line.line}")
                    CellField(fields.srp, { fields.srp = it }, "${Words.line("receivings_srp")} ${line.name}",
                        { model.sendLine(line) }, { leave(model, line, fields) },
                        cell(widths, 4), enabled = enabled, tag = "recv-srp-${line.line}")
                } else {
                    // Without price change rights, cost and SRP show as plain text.
                    Text(line.costText, cell(widths, 3),
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                    Text(line.srpText, cell(widths, 4),
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                }
            }

            // Quantity stepper + entry.
            Row(
                cell(widths, 5),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both steppers move the quantity by one pack through the model rather than
                // editing the field text directly.
                Stepper(Icons.Filled.Remove, Words.line("rpos_receivings_qty_less"), enabled,
                    "recv-less-${line.line}") { model.step(line, -1) }
                // The quantity box has a fixed width instead of a cell slot so that the two
                // steppers fit beside it inside cell 5.
                CellField(
                    fields.packs, { fields.packs = it }, "${Words.line("receivings_quantity")} ${line.name}",
                    { model.sendLine(line) }, { leave(model, line, fields) },
                    Modifier.width(if (compact) 40.dp else 48.dp),
                    align = TextAlign.Center,
                    // RETURN mode takes text; other modes a decimal quantity.
                    keyboard = if (s.mode == ReceivingMode.RETURN)
                        KeyboardType.Text else KeyboardType.Decimal,
                    enabled = enabled, tag = "recv-qty-${line.line}",
                )
                Stepper(Icons.Filled.Add, Words.line("rpos_receivings_qty_more"), enabled,
                    "recv-more-${line.line}") { model.step(line, +1) }
            }

            // Pack picker; a changed pack is sent right away.
            PackPicker(line, fields.pack, enabled, cell(widths, 6)) { value ->
                if (value != fields.pack) { fields.pack = value; model.sendLine(line) }
            }

            // The total comes from the line's own text and is not worked out from the edited
            // fields.
            Text(
                line.totalText,
                cell(widths, 7).testTag("recv-total-${line.line}"),
                textAlign = TextAlign.End,
                color = colors.onSurface, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        FlowRow(
            Modifier.fillMaxWidth()
                .padding(start = if (compact) 52.dp else 64.dp, top = 4.dp, end = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The FlowRow scope is passed on so that the extra controls can use FlowRow layout
            // modifiers.
            flowContent(model, s, line, fields, enabled, this)
        }
    }
}
