/*
 * Draws the register cart in two layouts, a table (CartTable with a heading row above lazily
 * listed rows) and a stack of cards (CartCards and LineCard). Both reverse the model's view lines,
 * so the view's last line is drawn first, and both show EmptyCart when there are none. The cell
 * composables are shared by both layouts. DeleteButton, PriceCell, QtyCell, DiscountCell,
 * TotalCell and UnderRow read typed values from LineInputs and display values from its source
 * CartLine. They report edits back to RegisterModel through saveLine when a field is done,
 * leftLineField when focus leaves, and step, flipDiscount and deleteLine for the buttons.
 * CartColumns supplies the widths and gap, so the table headings line up with the row cells
 * beneath them.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.obrevik.posv3.ui.LocalBrand
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.text.style.TextDecoration
import com.obrevik.pos.core.CartLine
import com.obrevik.posv3.R
import com.obrevik.posv3.ui.Brand
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Info
import com.obrevik.posv3.ui.common.IconButton
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.localBrand
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import com.obrevik.pos.core.DiscountKind
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun CartTable(model: RegisterModel, columns: CartColumns, enabled: Boolean, modifier: Modifier = Modifier) {
    // A null view or null line list becomes an empty list, which sends the table to EmptyCart
    // instead of the LazyColumn.
    val lines = model.view?.lines?.reversed().orEmpty()
    Column(modifier) {
        // Uses the same 12dp horizontal padding, column gap and column widths as TableRow, so each
        // heading sits over its cell. The number heading is dropped in compact mode, just as
        // TableRow drops the number cell.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(columns.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DeleteHead(columns)
            if (!columns.compact) Head("col_number", Modifier.width(columns.number))
            Head("col_item", Modifier.weight(1f))
            Head("col_price", Modifier.width(columns.price))
            Head("col_qty", Modifier.width(columns.qty))
            Head("col_discount", Modifier.width(columns.discount))
            Head("col_total", Modifier.width(columns.total), align = TextAlign.End)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // Both branches take weight(1f), so the empty notice or the list fills all the height left
        // under the heading row and divider.
        if (lines.isEmpty()) EmptyCart(Modifier.weight(1f).fillMaxWidth())
        else LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().testTag("CartLines"),
            contentPadding = PaddingValues(bottom = 8.dp),
        ) {
            // Keying on line.line keeps each item's state with its cart line when lines are added
            // at the top. LazyColumn throws on duplicate keys, so line numbers must be unique
            // within the view. The index passed on is the position in the reversed list.
            itemsIndexed(lines, key = { _, line -> line.line }) { index, line ->
                CartTableRowItem(lines, model, columns, enabled)(this, index)
            }
        }
    }
}

@Composable
private fun Head(word: String, modifier: Modifier, align: TextAlign = TextAlign.Center) {
    Text(Words.t(word), modifier = modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold, textAlign = align, maxLines = 1, style = MaterialTheme.typography.labelLarge)
}

// Heading of the delete column: shows the localized label, or an icon when the
// label does not fit the column width.
@Composable
private fun DeleteHead(columns: CartColumns) {
    // Chooses between text and icon by comparing the label's measured pixel width with the column
    // width converted to pixels.
    val label = Words.t("col_delete")
    val style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val capacity = with(density) { columns.delete.toPx() }
    // The measurement is remembered per label and style, so it reruns only when the language or
    // typography changes. The capacity is recomputed on every composition. For example, a 40dp
    // column at density 2 gives 80px, and a label measuring 96px falls back to the icon.
    val labelWidth = remember(label, style) { measurer.measure(label, style).size.width }
    val fits = labelWidth <= capacity

    Box(Modifier.width(columns.delete), contentAlignment = Alignment.Center) {
        if (fits) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                softWrap = false,
                maxLines = 1,
                style = style
            )
        } else {
            // The icon carries the same translated label as its content description, so screen
            // readers still announce the column when the text is hidden.
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = Words.t("col_delete"),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
fun EmptyCart(modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    // The caller's modifier comes before the 24dp padding and test tag, so a weight or size passed
    // in sets the outer bounds.
    Column(
        modifier = modifier.padding(24.dp).testTag("CartEmpty"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.size(72.dp),
            shape = MaterialTheme.shapes.extraLarge,
            color = colors.secondaryContainer
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Outlined.ShoppingCart,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = colors.onSecondaryContainer
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = Words.t("cart_empty"),
            color = colors.onSurface,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = Words.t("scan_hint"),
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 360.dp)
        )
    }
}

@Composable
internal fun TableRow(model: RegisterModel, inputs: LineInputs, columns: CartColumns, enabled: Boolean) {
    val brand = LocalBrand.current
    val line = inputs.source
    val words = LineWords.of(line, model.rules)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .semantics {
                // The whole row is announced as one phrase built from the name, the quantity text
                // and the discounted total.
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
            if (!columns.compact) {
                // Only shown outside compact mode; in compact mode the item number moves under the
                // name as an item_no caption instead.
                Text(words.number, Modifier.width(columns.number), color = brand.soft, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(line.name, color = brand.ink, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                if (columns.compact) {
                    Caption(Words.t("item_no", words.number), TextAlign.Center)
                }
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
        // Starting the row beneath at the delete width plus the gap lines it up with the first
        // cell after the delete column.
        UnderRow(model, inputs, enabled, Modifier.padding(start = columns.delete + columns.gap))
    }
}

@Composable
internal fun CartCards(
    model: RegisterModel,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    val lines = model.view?.lines?.reversed() ?: emptyList()  // newest on top
    // With no LazyColumn to apply it, contentPadding is added straight to the empty notice, and
    // the function returns before any list is built.
    if (lines.isEmpty()) { EmptyCart(modifier.padding(contentPadding).fillMaxSize()); return }

    LazyColumn(
        modifier = modifier.testTag("CartLines"),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The index is found with indexOf on the reversed list rather than taken from the items
        // scope, so it is the line's position in newest-first order.
        items(lines, key = { it.line }) { line -> CartCardsItemContent(lines, model, enabled)(this, lines.indexOf(line)) }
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
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = Words.t("line_speech", line.name, line.quantityText, line.discountedTotalText) },
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        LineCardContent(model, row, enabled, line, brand, words)
    }
}

// Body of one register line card: the item name and captions beside the delete
// control, then the price/quantity row, the discount/total row and the row beneath.
@Composable
private fun LineCardContent(model: RegisterModel, inputs: LineInputs, enabled: Boolean, line: CartLine, brand: Brand, words: LineWords) {
    // The end padding is only 4dp beside the delete button, and the rows below add 12dp of their
    // own, so the fields end 16dp in and match the start padding.
    Column(Modifier.padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // The 8dp top padding drops the name below the top edge of the Row, which aligns to
            // Top and also holds the 48dp delete button.
            Column(Modifier.weight(1f).padding(top = 8.dp)) {
                Text(line.name, color = brand.ink, style = MaterialTheme.typography.titleMedium)
                Caption(Words.t("item_no", words.number))
                if (words.stock.isNotEmpty()) Caption(words.stock)
                Special(words, Alignment.Start)
            }
            DeleteButton(model, inputs, enabled)
        }

        Spacer(Modifier.height(10.dp))

        // Bottom alignment keeps the price field and the quantity stepper level even when their
        // heights differ.
        Row(Modifier.padding(end = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
            Labeled("col_price", Modifier.weight(1f)) { PriceCell(model, inputs, enabled, Modifier.fillMaxWidth()) }
            Labeled("col_qty", Modifier.width(152.dp)) { QtyCell(model, inputs, enabled) }
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.padding(end = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Labeled("col_discount", Modifier.weight(1f)) { DiscountCell(model, inputs, enabled) }
            // Passing true makes TotalCell use the larger titleLarge style for a read-only total
            // on cards.
            Labeled("col_total", Modifier.widthIn(min = 96.dp), Alignment.End) { TotalCell(model, inputs, enabled, true) }
        }
        UnderRow(model, inputs, enabled, Modifier.padding(end = 12.dp))
    }
}

/** Small translated label above a content slot at least 48dp high. */

@Composable
private fun Labeled(word: String, modifier: Modifier, align: Alignment.Horizontal = Alignment.Start, content: @Composable () -> Unit) {
    Column(modifier = modifier, horizontalAlignment = align) {
        Text(Words.t(word), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        // The 48dp minimum height keeps a plain-text cell as tall as an editable field, so labels
        // in one row stay level.
        Box(
            Modifier.heightIn(min = 48.dp),
            contentAlignment = Alignment.CenterStart
        ) { content() }
    }
}

/** Small helper caption in the muted text color. */
@Composable
fun Caption(text: String, align: TextAlign = TextAlign.Start) {
    Text(
        text,
        modifier = Modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        textAlign = align
    )
}

/** Reassurance/warning line; draws nothing when there is no special text. */
@Composable
fun Special(words: LineWords, align: Alignment.Horizontal = Alignment.CenterHorizontally) {
    // Returning before any layout means a line with no special text adds no height to the name
    // column.
    if (words.special.isEmpty()) return
    val colors = LocalBrand.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
    ) {
        Icon(
            if (words.covered) Icons.Filled.Check else Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (words.covered) colors.success else colors.warning
        )
        Spacer(Modifier.width(6.dp))
        Text(
            words.special,
            modifier = Modifier,
            style = MaterialTheme.typography.bodySmall,
            color = colors.ink,
            textAlign = if (align == Alignment.Start) TextAlign.Start else TextAlign.Center
        )
    }
}

@Composable
fun DeleteButton(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    IconButton(
        onClick = { model.deleteLine(row) },
        modifier = Modifier.size(48.dp),
        enabled = enabled,
    ) {
        Icon(
            Icons.Outlined.Delete,
            contentDescription = Words.t("line_delete", row.source.name),
            tint = if (enabled) MaterialTheme.colorScheme.error else LocalBrand.current.muted,
        )
    }
}


@Composable
fun PriceCell(
    model: RegisterModel,
    row: LineInputs,
    enabled: Boolean,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // rules.canChangePrice decides between an editable field and read-only text. As in every field
    // in this file, done saves the line with null and leaving focus calls leftLineField.
    if (model.rules.canChangePrice) {
        SmallField(
            typed = row.price,
            modifier = modifier,
            enabled = enabled,
            name = Words.t("line_price", row.source.name),
            onDone = { model.saveLine(row, null) },
            onLeave = { model.leftLineField(row) },
        )
    } else {
        // Price is read-only when the rules forbid changing it
        Text(
            row.source.priceText,
            color = LocalBrand.current.ink,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Quantity controls for a cart line; serialized lines only show their quantity as text. */
@Composable
fun QtyCell(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    val line = row.source
    // Serialized lines get neither a stepper nor a field, so their quantity can't be changed from
    // this cell.
    if (line.isSerialized) {
        Text(
            line.quantityText,
            style = MaterialTheme.typography.bodyLarge,
            color = localBrand.current.ink
        )
        return
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        FilledTonalIconButton(
            onClick = remember(model, row) { { model.step(row, -1) } },
            enabled = enabled,
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                Icons.Filled.Remove,
                Words.t("line_less", line.name),
                Modifier.size(20.dp)
            )
        }
        // The typed quantity is saved only on done or when focus leaves. The minus and plus
        // buttons go through step instead of this field.
        SmallField(
            row.qty,
            modifier = Modifier.width(60.dp),
            enabled = enabled,
            align = TextAlign.Center,
            name = Words.t("line_qty", line.name),
            onDone = remember(model, row) { { model.saveLine(row, null) } },
            onLeave = remember(model, row) { { model.leftLineField(row) } }
        )
        FilledTonalIconButton(
            onClick = remember(model, row) { { model.step(row, 1) } },
            enabled = enabled,
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                Icons.Filled.Add,
                Words.t("line_more", line.name),
                Modifier.size(20.dp)
            )
        }
    }
}

/** Per-line discount field with a percent / fixed toggle. */
@Composable
fun DiscountCell(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    val p = row.source
    val info = model.info
    // The active kind comes from the saved CartLine, not from the typed input, so the toggle shows
    // what the model last stored.
    val fixed = p.discountKind == DiscountKind.FIXED
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        SmallField(row.discount, Modifier.weight(1f), enabled, name = Words.t("line_discount", p.name), onDone = { model.saveLine(row, null) }, onLeave = { model.leftLineField(row) })
        // The toggle announces which discount kind is active.
        val discountLabel = Words.t(if (fixed) "line_kind_fixed" else "line_kind_percent", p.name, info.currencySymbol)
        SingleChoiceSegmentedButtonRow(Modifier.width(88.dp).semantics { contentDescription = discountLabel }) {
            // Each segment calls flipDiscount only when its kind is not already active. With
            // percent active, tapping the currency segment flips once, and tapping percent does
            // nothing. itemShape(0, 2) and itemShape(1, 2) round the outer ends of the two-segment
            // pair.
            SegmentedButton(selected = !fixed, onClick = { if (fixed) model.flipDiscount(row) }, enabled = enabled, shape = SegmentedButtonDefaults.itemShape(0, 2), contentPadding = PaddingValues(0.dp), icon = {}, label = { Text("%") })
            SegmentedButton(selected = fixed, onClick = { if (!fixed) model.flipDiscount(row) }, enabled = enabled, shape = SegmentedButtonDefaults.itemShape(1, 2), contentPadding = PaddingValues(0.dp), icon = {}, label = { Text(info.currencySymbol, fontWeight = FontWeight.Bold) })
        }
    }
}

@Composable
fun TotalCell(model: RegisterModel, row: LineInputs, enabled: Boolean, big: Boolean = false) {
    val p = row.source
    if (p.itemType == 2L) {
        // Item type 2 takes an editable line total.
        SmallField(
            row.total,
            Modifier.fillMaxWidth(),
            enabled,
            name = Words.t("line_total", p.name),
            onDone = { model.saveLine(row, null) },
            onLeave = { model.leftLineField(row) },
        )
    } else {
        // Any item type other than 2 shows the discounted total as text. big switches from
        // titleMedium to titleLarge for the card layout.
        Text(
            p.discountedTotalText, textAlign = TextAlign.End,
            color = LocalBrand.current.ink,
            style = if (big) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun UnderRow(model: RegisterModel, row: LineInputs, enabled: Boolean, modifier: Modifier) {
    val line = row.source
    Column(
        modifier = modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = line.description.ifEmpty { Words.t("no_description") },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("LineDescription${line.line}"),
        )
        // Only serialized lines get a serial field. It uses an ASCII keyboard and the same save
        // and leave callbacks as the other fields.
        if (line.isSerialized) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Caption(Words.t("serial"))
                Spacer(Modifier.width(8.dp))
                SmallField(
                    typed = row.serial,
                    modifier = Modifier.width(180.dp),
                    enabled = enabled,
                    align = TextAlign.Start,
                    keyboardType = KeyboardType.Ascii,
                    name = Words.t("serial"),
                    onDone = { model.saveLine(row, null) },
                    onLeave = { model.leftLineField(row) },
                )
            }
        }
    }
}
