/*
 * Draws the lines of a receiving screen in three forms: a table row under a shared column head, a
 * tappable summary card, and a full-screen editor dialog. Every line form looks up the line's
 * editable LineFields in model.fields by line.line and draws nothing when there is no entry. Table
 * rows write keystrokes straight into those fields. They call model.sendLine on Done, on leaving a
 * changed cell, on a new pack and on a new expiry date. The editor instead copies the fields into
 * local states and writes them back only on save, so cancel leaves them untouched. Both the head
 * and the rows read lineWidths, which keeps their columns aligned.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import androidx.compose.material3.AssistChip
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.pressScale
import com.obrevik.posv3.ui.register.onEnter
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Column widths of the receiving lines: 0.dp hides a column, a negative width makes it take the remaining space.
fun lineWidths(compact: Boolean, prices: Boolean) = when {
    // Indexes match the head labels: 0 delete, 1 item number, 2 name, 3 cost, 4 SRP, 5 quantity, 6
    // pack, 7 total. With compact = true and prices = false this yields 36, 0, -1, 0, 0, 116, 84,
    // 88. The number, cost and SRP columns are dropped and the name absorbs the rest. Compact mode
    // always hides the number column, and the row prints the number under the name instead.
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

/**
 * Draws the header row of the table. Its horizontal padding of 12.dp and its gap of 4.dp or 8.dp
 * match LineRow, so each heading sits over its column. Changing one without the other shifts the
 * columns apart.
 */
@Composable
fun LinesHead(s: ReceivingScreen, compact: Boolean) {
    val w = lineWidths(compact, s.showPrices)
    // The labels are index-aligned with w, so the eighth label heads the total column. Adding a
    // column means adding to both lists at the same position.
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
        // Zero-width columns are skipped rather than drawn at zero width, so they also take no
        // spacedBy gap. In compact mode index 1 disappears this way.
        w.forEachIndexed { i, width ->
            if (width == 0.dp) return@forEachIndexed
            // The negative width, the name column in both lists, takes all remaining space through
            // weight instead of a fixed width.
            val cellMod = if (width < 0.dp) Modifier.weight(1f) else Modifier.width(width)
            // The delete column has no text heading. It shows an icon whose content description
            // carries the label, so screen readers still announce it.
            if (i == 0) {
                Box(cellMod, contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Outlined.Delete, t[0], Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // The name heading reads from the start and the total heading from the end,
                // matching how LineRow aligns those cells; the other headings are centred.
                ColumnHead(
                    t[i],
                    cellMod,
                    textAlign = when (i) { 2 -> TextAlign.Start; 7 -> TextAlign.End; else -> TextAlign.Center },
                )
            }
        }
    }
}

/**
 * Gives a BasicTextField the outlined look at a tighter size, with 8.dp by 6.dp padding and the
 * small shape. It never shows an error state. Both CellField and the editable PackPicker use it,
 * so they draw the same border.
 */
@Composable
private fun CompactBox(
    value: String,
    innerTextField: @Composable () -> Unit,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    trailingIcon: @Composable (() -> Unit)? = null,
) {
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

/**
 * A single-line cell bound to text the caller holds. It shows value and reports edits through
 * onValue without keeping its own copy, so the caller must write the new text back or typing has
 * no visible effect. onSend runs on the keyboard's Done action and is also handed to onEnter.
 * onLeave runs once each time the cell loses focus after having had it.
 */
@Composable
fun CellField(
    value: String,
    onValue: (String) -> Unit,
    name: String,
    onSend: () -> Unit,
    onLeave: () -> Unit,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.End,
    keyboard: KeyboardType = KeyboardType.Decimal,
    enabled: Boolean = true,
    maxLength: Int = 0,
    tag: String? = null
) {
    // Remembered so the text field and its decoration share one source. The outlined container
    // reads focus from it to draw the focused border.
    val interaction = remember { MutableInteractionSource() }
    // Holds the previous focus state. onFocusChanged reports only the new state, so this value is
    // what tells a real loss of focus from the first unfocused report.
    val focused = remember { mutableStateOf(false) }

    val style = MaterialTheme.typography.bodyMedium.copy(
        color = MaterialTheme.colorScheme.onSurface, textAlign = align
    )
    // With maxLength = 30, pasting 35 characters keeps the first 30 before onValue sees them, so
    // the caller never receives the longer text.
    BasicTextField(
        value = value,
        // A maxLength of 0 or less means no limit.
        onValueChange = { onValue(if (maxLength > 0) it.take(maxLength) else it) },
        enabled = enabled,
        singleLine = true,
        textStyle = style,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        keyboardOptions = KeyboardOptions(keyboardType = keyboard, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSend() }),
        interactionSource = interaction,
        modifier = modifier
            .height(40.dp)        // fixed height
            .onEnter(onSend)
            .onFocusChanged { f ->
                // Losing focus counts as leaving the cell.
                if (focused.value && !f.isFocused) onLeave()
                // This update runs after the check above so that the check compares against the
                // old value. Swapping the two lines would mean onLeave never fires.
                focused.value = f.isFocused
            }
            .semantics { contentDescription = name }
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        decorationBox = { inner ->
            CompactBox(value, inner, enabled, interaction)
        }
    )
}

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
    // A line with no LineFields entry draws nothing. Every editable cell below binds to this
    // object, and lineRowLeave compares against it by identity.
    val fields = model.fields[line.line] ?: return

    // Column widths for the cells; compact rows use a narrower gap.
    val widths = lineWidths(compact, s.showPrices)
    // This is the same gap LinesHead uses. Cells stay under their headings only while the two
    // agree.
    val gap = if (compact) 4.dp else 8.dp

    Column(modifier.fillMaxWidth().testTag("recv-line-${line.line}")) {
        if (divider) HorizontalDivider(Modifier.padding(horizontal = 12.dp), color = colors.outlineVariant)

        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, top = 10.dp, end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Delete.
            Box(lineRowCell(widths, 0), contentAlignment = Alignment.Center) {
                // The 36.dp button fills the 36.dp compact delete column and is centred in the
                // wider 44.dp one.
                IconButton(
                    onClick = { model.deleteLine(line) },
                    modifier = Modifier.size(36.dp).testTag("recv-delete-${line.line}"),
                    enabled = enabled,
                ) {
                    // The description appends the item name, so each row's delete button is
                    // announced distinctly.
                    Icon(
                        Icons.Outlined.Delete, contentDescription = "${Words.line("common_delete")} ${line.name}",
                        tint = colors.error,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            // The number column appears only in wide mode, matching the 0.dp width lineWidths
            // gives it in compact mode. Compact rows show the number under the name instead.
            if (!compact) {
                Text(
                    line.number, lineRowCell(widths, 1),
                    textAlign = TextAlign.Center, color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Name + stock.
            Column(Modifier.weight(1f)) {
                // Long names wrap to at most two lines and are then ellipsized, so a name grows
                // the row by at most one extra line.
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

            // showPrices removes both price columns, which also get 0.dp widths, while
            // canChangePrice only chooses between editable cells and plain text.
            if (s.showPrices) {
                if (s.canChangePrice) {
                    // Both price cells share the line's callbacks. Done sends the whole line at
                    // once, while leaving a cell sends only when these fields are still current
                    // and f.changed reports a difference.
                    CellField(fields.cost, { fields.cost = it }, "${Words.line("receivings_cost")} ${line.name}",
                        { model.sendLine(line) }, { lineRowLeave(model, line, fields) },
                        lineRowCell(widths, 3), enabled = enabled, tag = "recv-cost-${line.line}")
                    CellField(fields.srp, { fields.srp = it }, "${Words.line("receivings_srp")} ${line.name}",
                        { model.sendLine(line) }, { lineRowLeave(model, line, fields) },
                        lineRowCell(widths, 4), enabled = enabled, tag = "recv-srp-${line.line}")
                } else {
                    // Without price change rights, cost and SRP show as plain text.
                    Text(line.costText, lineRowCell(widths, 3),
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                    Text(line.srpText, lineRowCell(widths, 4),
                        textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                }
            }

            // Quantity stepper + entry.
            Row(
                lineRowCell(widths, 5),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The steppers go through model.step rather than editing fields.packs, so the new
                // quantity is decided by the model. The cell between them shows fields.packs.
                Stepper(Icons.Filled.Remove, Words.line("rpos_receivings_qty_less"), enabled,
                    "recv-less-${line.line}") { model.step(line, -1) }
                // A width of 40.dp or 48.dp, plus two 32.dp steppers and two 4.dp gaps, gives
                // 112.dp or 120.dp. That fits inside the 116.dp or 128.dp quantity column.
                CellField(
                    fields.packs, { fields.packs = it }, "${Words.line("receivings_quantity")} ${line.name}",
                    { model.sendLine(line) }, { lineRowLeave(model, line, fields) },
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
            PackPicker(line, fields.pack, enabled, lineRowCell(widths, 6)) { value ->
                if (value != fields.pack) { fields.pack = value; model.sendLine(line) }
            }

            // The total comes from the screen line, not from fields. Typing a quantity does not
            // change it; only a newly drawn screen line does.
            Text(
                line.totalText,
                lineRowCell(widths, 7).testTag("recv-total-${line.line}"),
                textAlign = TextAlign.End,
                color = colors.onSurface, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // The start padding lines the extras up with the column after delete. In compact mode that
        // is 12.dp row padding plus a 36.dp column plus a 4.dp gap, or 52.dp; otherwise 12 + 44 +
        // 8 gives 64.dp.
        FlowRow(
            Modifier.fillMaxWidth()
                .padding(start = if (compact) 52.dp else 64.dp, top = 4.dp, end = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // this is the FlowRowScope, passed on so LineExtras can use its align modifier outside
            // the lambda.
            lineRowFlowContent(model, s, line, fields, enabled, this)
        }
    }
}

/** Width of a cell in a line row.
 *  A negative width leaves the cell unsized. */
private fun lineRowCell(cols: List<Dp>, i: Int): Modifier =
    if (cols[i] < 0.dp) Modifier else Modifier.width(cols[i])

/** Sends the line when these fields are still the line's current ones and have changed. */
internal fun lineRowLeave(m: ReceivingModel, l: ReceivingScreenLine, f: LineFields) {
    // The identity check makes a leave callback captured for an older LineFields object do
    // nothing. That covers an object since replaced in or removed from model.fields, so stale text
    // is not sent. changed(l) then keeps an untouched cell from sending on every focus loss.
    if (m.fields.get(l.line) === f && f.changed(l)) m.sendLine(l)
}

/** The FlowRow content of one line row. */
@Composable
private fun lineRowFlowContent(
    m: ReceivingModel,
    s: ReceivingScreen,
    l: ReceivingScreenLine,
    f: LineFields,
    enabled: Boolean,
    flowScope: FlowRowScope
) {
    // Remembered so LineExtras gets a stable leave callback
    val leave = remember(m, l, f) { { lineRowLeave(m, l, f) } }

    LineExtras(flowScope, m, s, l, f, enabled, leave)
}

/** The description of a line, and its serial and expiry fields when it is serialized. */
@Composable
private fun LineExtras(
    c: FlowRowScope, m: ReceivingModel, s: ReceivingScreen, l: ReceivingScreenLine, f: LineFields,
    enabled: Boolean, leave: () -> Unit,
) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    val bodySmall = MaterialTheme.typography.bodySmall
    val fontNormal = FontStyle.Normal
    val fontItalic = FontStyle.Italic
    with(c) {
    // An empty description shows a localized placeholder in italics, so it stays distinct from
    // real description text.
    Text(
                    text = l.description.ifEmpty { Words.line("sales_no_description") },
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = muted,
                    fontStyle = if (l.description.isEmpty()) fontItalic else fontNormal,
                    style = bodySmall
                )
    // Only serialized lines get serial and expiry inputs; all other lines get one italic notice.
    if (l.isSerialized) {
            Text(text = "${Words.line("receivings_serial_abbrv")}:",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = muted,
                style = bodySmall
            )
        val serial = f.serial
        // This is keyed on f alone, since the setter touches nothing else. A new LineFields object
        // yields a new lambda that writes to it.
        val onSerialChange = remember(f) {
            { value: String -> f.serial = value }
        }
        // The abbreviated serial label doubles as the cell's content description, because
        // CellField uses its name parameter for that.
        val pholder = Words.line("receivings_serial_abbrv")
        // Done in the serial cell sends the line directly, even when nothing changed. Leaving the
        // cell goes through the shared leave check instead.
        val send = remember(m, l) { { m.sendLine(l) } }
        // The serial is capped at 30 characters through maxLength, the same cap the editor applies
        // with take(30).
        CellField(
            serial,
            onSerialChange,
            pholder,
            send,
            onLeave = leave,
            modifier = Modifier.width(150.dp),
            align = TextAlign.Start,
            keyboard = KeyboardType.Text,
            enabled = enabled,
            maxLength = 30
        )
            Text(text = "${Words.line("receivings_expiration_date_abbrv")}:",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = muted,
                style = bodySmall
            )
        val expiry = f.expiry
        val today = s.today
        // Keyed on f, m and l so it writes to and sends the current objects. A pick equal to the
        // stored expiry does nothing. Otherwise the field is set before the send, so the send
        // carries the new date. An empty string, which a confirm without a selected day produces,
        // also counts as a change when an expiry was stored.
        val onExpiryChosen = remember(f, m, l) { { d: String ->
            if (d != f.expiry) {
                f.expiry = d
                m.sendLine(l)
            }
        } }
        ExpiryButton(
            expiry = expiry,
            today = today,
            enabled = enabled,
            onPick = onExpiryChosen
        )
    } else {
        Text(text = Words.line("receivings_no_serial"),
            modifier = Modifier.align(Alignment.CenterVertically),
            color = muted,
            fontStyle = FontStyle.Italic,
            style = bodySmall
        )
    }
}
}

/** A stepper icon button. */
@Composable
private fun Stepper(icon: ImageVector, description: String, enabled: Boolean, tag: String, size: Dp = 32.dp, onClick: () -> Unit) {
    // The icon size follows the button: 40.dp or more gets a 22.dp icon, anything smaller 18.dp.
    // So the 48.dp editor steppers get 22.dp, and the 32.dp row and 36.dp card steppers get 18.dp.
    FilledTonalIconButton(
        onClick,
        modifier = Modifier.size(size).testTag(tag),
        enabled = enabled,
    ) { Icon(icon, description, Modifier.size(if (size >= 40.dp) 22.dp else 18.dp)) }
}

/** A dropdown that picks one of the line's packs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PackPicker(
    l: ReceivingScreenLine, value: String, enabled: Boolean, modifier: Modifier,
    onPick: (String) -> Unit,
) {
    // The menu shows only while open && enabled, so disabling the row hides it at once; open
    // itself keeps its value until the menu is dismissed or a pack is picked.
    var open by remember { mutableStateOf(false) }
    // Shows the label of the pack whose value equals value. When none matches, the raw value is
    // shown, so a non-empty value never leaves the cell blank.
    val label = l.packs.firstOrNull { it.value == value }?.label ?: value
    val interaction = remember { MutableInteractionSource() }
    ExposedDropdownMenuBox(
        expanded = open && enabled,
        onExpandedChange = { if (enabled) open = it },
        modifier = modifier,
    ) {
        // The field is read-only with transparent container and indicator colours, so it reads as
        // plain text that opens the menu. Disabled text keeps onSurface, so a disabled row stays
        // legible.
        TextField(
            value = label, onValueChange = {}, readOnly = true, singleLine = true,
            enabled = enabled,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent, focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent, disabledIndicatorColor = Color.Transparent,
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                disabledTextColor = MaterialTheme.colorScheme.onSurface,
            ),
            textStyle = MaterialTheme.typography.labelLarge,
            interactionSource = interaction,
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = open && enabled, onDismissRequest = { open = false }) {
            // Picking closes the menu and then reports the value; the row's callback decides
            // whether it is new before sending.
            l.packs.forEach { p ->
                DropdownMenuItem(text = { Text(p.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    onClick = { open = false; onPick(p.value) })
            }
        }
    }
}

/**
 * Pack editor — exposed dropdown: the read-only field body is bordered (`CompactBox`) with a chevron;
 * tapping anywhere opens the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PackPicker(
    line: ReceivingScreenLine,
    value: String,
    editable: Boolean,
    onChange: (String) -> Unit,
    coral: Color,
) {
    var expanded by remember { mutableStateOf(false) }
    // A blank value shows the first pack's label, or nothing when the line has no packs. The menu
    // below still marks no pack as selected, because its check compares against value itself.
    val display = value.ifBlank { line.packs.firstOrNull()?.label.orEmpty() }
    val interaction = remember { MutableInteractionSource() }
    ExposedDropdownMenuBox(
        expanded = expanded && editable,
        onExpandedChange = { if (editable) expanded = it },
    ) {
        BasicTextField(
            value = display,
            onValueChange = { },
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, editable)
                .fillMaxWidth()
                .height(40.dp)
                .semantics(mergeDescendants = false) {
                    contentDescription = "${Words.line("receivings_ship_pack")} ${line.name}"
                }
                .testTag("recv-pack-${line.line}"),
            enabled = editable,
            readOnly = true,
            singleLine = true,
            textStyle =
                MaterialTheme.typography.bodyMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                ),
            interactionSource = interaction,
            decorationBox = @Composable { innerTextField ->
                CompactBox(display, innerTextField, editable, interaction) {
                    // The chevron follows expanded alone, while the menu below also requires
                    // editable.
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                }
            },
        )
        ExposedDropdownMenu(
            expanded = expanded && editable,
            onDismissRequest = { expanded = false },
        ) {
            // The current pack is both bolded and given a check icon. With a blank value no item
            // matches, so every item is plain.
            line.packs.forEach { pack ->
                DropdownMenuItem(
                    text = {
                        Text(
                            pack.label,
                            fontWeight = if (pack.value == value) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        expanded = false
                        onChange(pack.value)
                    },
                    leadingIcon =
                        if (pack.value == value) {
                            { Icon(Icons.Outlined.Check, contentDescription = null) }
                        } else {
                            null
                        },
                )
            }
        }
    }
}

/**
 * Shows the expiry on a chip, or a dash when it is empty, and opens the date picker on tap. open
 * is local to each chip, so each line controls its own dialog, and only the picker's close
 * callback resets it.
 */
@Composable
internal fun ExpiryButton(
    expiry: String,
    today: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onPick: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    AssistChip(
        onClick = { open = true },
        label = { Text(expiry.ifEmpty { "—" }) },
        leadingIcon = {
            Icon(Icons.Outlined.Event, contentDescription = null, modifier = Modifier.size(16.dp))
        },
        enabled = enabled,
        modifier = modifier,
    )
    if (open) {
        // ExpiryPicker calls the close callback before onPick on confirm, so open is already
        // cleared when the caller handles the new date.
        ExpiryPicker(expiry, today, { open = false }, onPick)
    }
}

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
    // A read-only summary. Unlike LineRow it has no text fields, so here the quantity changes only
    // through the steppers and every other value is shown, not edited.
    Column(modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f).padding(top = 6.dp)) {
                Text(
                    text = line.name,
                    color = scheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The number and stock share one line here. The recv-stock tag stays the same so
                // tests find the stock text in both the row and card forms, although here the text
                // also contains the number.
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
            // Plain text bound to fields.packs. It carries the row's quantity tag, so tests
            // address both forms with one tag.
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
            // The weighted spacer pushes the total to the end of the row.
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
            // Each detail enters the list only when it has content. Take a serialized line with
            // prices shown, an empty description, a serial and no expiry. The list then has three
            // entries, cost, SRP and serial, joined by a middle dot.
            if (screen.showPrices) {
                add("${Words.line("receivings_cost")} ${line.costText}")
                add("${Words.line("receivings_srp")} ${line.srpText}")
            }
            if (line.description.isNotEmpty()) add(line.description)
            if (line.isSerialized) {
                if (line.serialNumber.isNotEmpty()) add("${Words.line("receivings_serial_abbrv")} ${line.serialNumber}")
                if (line.expiry.isNotEmpty()) add("${Words.line("receivings_expiration_date_abbrv")} ${line.expiry}")
            }
        }
        // With nothing to show, both the 8.dp spacer and the text are skipped, so the card ends
        // right after the quantity row.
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

/**
 * Hosts LineForm in a full-screen dialog. The platform default width is off and the dialog window
 * does not fit system windows, which is why LineFormContent applies systemBarsPadding and
 * imePadding itself. Dismissing the dialog calls onClose without saving.
 */
@Composable
fun LineEditor(model: ReceivingModel, line: ReceivingScreenLine, onClose: () -> Unit) {
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        LineForm(model, line, onClose)
    }
}

/**
 * Needs both model.screen and this line's LineFields; without either it draws nothing inside the
 * dialog.
 */
@Composable
fun LineForm(model: ReceivingModel, line: ReceivingScreenLine, onClose: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val screen = model.screen ?: return
    val f = model.fields[line.line] ?: return
    // Each state is seeded from f once, by remember with no key. Changes made to f elsewhere while
    // the form is open do not reach these states, and saving copies the form's values over them.
    val packs = remember { mutableStateOf(f.packs) }
    val pack = remember { mutableStateOf(f.pack) }
    val cost = remember { mutableStateOf(f.cost) }
    val srp = remember { mutableStateOf(f.srp) }
    val serial = remember { mutableStateOf(f.serial) }
    val expiry = remember { mutableStateOf(f.expiry) }
    val saved = remember { mutableStateOf(false) }
    // Whether the expiry date picker is open.
    val picker = remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize().testTag("recv-line-editor"), color = colors.surface) {
        // Editable fields and actions of the line, kept in the states above
        LineFormContent(screen, line, model, onClose, f, colors, packs, pack, cost, srp, serial, expiry, picker)
    }
}

/**
 * Each reader takes its state's value at the moment lineFormSave runs, so the copy reflects the
 * latest edits.
 */
private fun lineFormPacks(packs: MutableState<String>) = packs.value

private fun lineFormPack(pack: MutableState<String>) = pack.value

private fun lineFormCost(cost: MutableState<String>) = cost.value

private fun lineFormSrp(srp: MutableState<String>) = srp.value

private fun lineFormSerial(serial: MutableState<String>) = serial.value

private fun lineFormExpiry(expiry: MutableState<String>) = expiry.value

private fun lineFormSaved(saved: MutableState<Boolean>) = saved.value

private fun lineFormSetSaved(saved: MutableState<Boolean>, v: Boolean) { saved.value = v }

// Copies the edited values back into the line fields, sends the line only if it changed, then closes
fun lineFormSave(f: LineFields, line: ReceivingScreenLine, model: ReceivingModel, onClose: () -> Unit, packs: MutableState<String>, pack: MutableState<String>, cost: MutableState<String>, srp: MutableState<String>, serial: MutableState<String>, expiry: MutableState<String>) {
    // All six fields are written before the check, so changed compares the line against the edited
    // values. Writing them afterwards would test the old values and skip a needed send.
    f.packs = lineFormPacks(packs); f.pack = lineFormPack(pack); f.cost = lineFormCost(cost); f.srp = lineFormSrp(srp)
    f.serial = lineFormSerial(serial); f.expiry = lineFormExpiry(expiry)
    if (f.changed(line)) model.sendLine(line)
    // onClose runs whether or not a send happened, so a save with no changes still closes the
    // form.
    onClose()
}

/** The line editor form: app bar with cancel and save, then a scrollable body with the
 *  item header, quantity stepper, pack chips, prices, serial and expiry, total and delete. */
@Composable
private fun LineFormContent(
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    model: ReceivingModel,
    onCancel: () -> Unit,
    fields: LineFields,
    scheme: ColorScheme,
    qtyState: MutableState<String>,
    packState: MutableState<String>,
    costState: MutableState<String>,
    srpState: MutableState<String>,
    serialState: MutableState<String>,
    expiryState: MutableState<String>,
    pickerShownState: MutableState<Boolean>,
) {
    // These delegate to the states created in LineForm, so assignments below write into the very
    // states that save copies. save passes the state objects themselves, not these locals.
    var qty by qtyState
    var pack by packState
    var cost by costState
    var srp by srpState
    var serial by serialState
    var expiry by expiryState
    var pickerShown by pickerShownState

    // Writes the edited strings into `fields`, sends the line if it changed, then closes
    // through `onCancel`. Cost, SRP, serial and expiry are always passed, even when their inputs
    // are hidden. In that case they carry whatever the caller's states hold.
    fun save() {
        // No parsing or validation happens here; `qty`, `cost` and `srp` reach the core as raw
        // text.
        lineFormSave(fields, line, model, onCancel, qtyState, packState, costState, srpState, serialState, expiryState)
    }

    Column(
        Modifier.fillMaxSize().systemBarsPadding().imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // App bar.
        Row(
            Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel only closes the form. Nothing writes the local states back, so every edit
            // made in the form is dropped.
            TextButton(onCancel, Modifier.testTag("recv-line-cancel")) {
                Text(Words.line("sales_cancel"))
            }
            Button(
                onClick = ::save,
                modifier = Modifier.testTag("recv-line-save"),
            ) { Text(Words.line("common_save")) }
        }

        // Only this body scrolls. The app bar above keeps save and cancel in view, and imePadding
        // on the outer column keeps the scrolled fields clear of the keyboard.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Title pair.
            Column {
                Text(
                    line.name,
                    style = MaterialTheme.typography.headlineSmall,
                    color = scheme.onSurface,
                )
                Text(
                    Words.line("sales_item_number") + " " + line.number + "  ·  " + stockOf(line),
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                )
            }

            // Quantity stepper.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Unlike the row steppers, these change the local text through stepped and never
                // call model.step, so nothing is sent until save. They are always enabled.
                Stepper(Icons.Filled.Remove, Words.line("rpos_receivings_qty_less"), true, "recv-editor-less", 48.dp) { qty = stepped(qty, -1) }
                Spacer(Modifier.width(12.dp))
                OutlinedTextField(
                    value = qty,
                    onValueChange = { qty = it },
                    singleLine = true,
                    label = { Text(Words.line("sales_quantity")) },
                    textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.Center),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (screen.mode == ReceivingMode.RETURN) KeyboardType.Text
                        else KeyboardType.Decimal,
                        imeAction = ImeAction.Next,
                    ),
                    modifier = Modifier.weight(1f).testTag("recv-editor-qty"),
                )
                Spacer(Modifier.width(12.dp))
                Stepper(Icons.Filled.Add, Words.line("rpos_receivings_qty_more"), true, "recv-editor-more", 48.dp) { qty = stepped(qty, 1) }
            }

            // Pack chips.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(Words.line("receivings_ship_pack"), style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip only sets the local pack. The chip whose value equals it is
                    // selected and gets a check icon.
                    line.packs.forEach { choice ->
                        val selected = choice.value == pack
                        FilterChip(
                            selected = selected,
                            onClick = { pack = choice.value },
                            label = { Text(choice.label) },
                            leadingIcon = if (selected) { { Icon(Icons.Filled.Check, contentDescription = null) } } else null,
                        )
                    }
                }
            }

            // Cost / SRP — `canChangePrice`-gated, or read-only Facts.
            if (screen.showPrices) {
                if (screen.canChangePrice) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        OutlinedTextField(
                            value = cost,
                            onValueChange = { cost = it },
                            singleLine = true,
                            label = { Text(Words.line("receivings_cost")) },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.End),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                            modifier = Modifier.weight(1f).testTag("recv-editor-cost"),
                        )
                        OutlinedTextField(
                            value = srp,
                            onValueChange = { srp = it },
                            singleLine = true,
                            label = { Text(Words.line("receivings_srp")) },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.End),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                            modifier = Modifier.weight(1f).testTag("recv-editor-srp"),
                        )
                    }
                } else {
                    Fact(Words.line("receivings_cost"), line.costText)
                    Fact(Words.line("receivings_srp"), line.srpText)
                }
            }
            // The description is always read-only in the editor and uses the same placeholder as
            // the row when it is empty.
            Fact(
                Words.line("sales_description_abbrv"),
                line.description.ifEmpty { Words.line("sales_no_description") },
            )

            // Serial + expiry — serialized rows only.
            if (line.isSerialized) {
                // take(30) applies the same 30-character cap as the row's serial cell.
                OutlinedTextField(
                    value = serial,
                    onValueChange = { serial = it.take(30) },
                    label = { Text(Words.line("common_serial")) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A read-only field overlaid by a click surface, so the whole box opens the picker.
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedTextField(
                        value = expiry,
                        onValueChange = { },
                        readOnly = true,
                        singleLine = true,
                        label = { Text(Words.line("receivings_expiry")) },
                        trailingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Box(
                        Modifier.matchParentSize().padding(top = 8.dp)
                            .clip(MaterialTheme.shapes.extraSmall)
                            .clickable { pickerShown = true },
                    )
                }
                // A picked date goes only into the local expiry state, unlike the row, where it is
                // sent at once. A confirm with no selected day sets it to an empty string.
                if (pickerShown) {
                    ExpiryPicker(
                        expiry,
                        screen.today,
                        { pickerShown = false },
                        { expiry = it },
                    )
                }
            } else {
                Text(
                    Words.line("receivings_no_serial"),
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                    color = scheme.onSurfaceVariant,
                )
            }

            HorizontalDivider(color = scheme.outlineVariant)

            // Total.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    Words.line("receivings_total"),
                    style = MaterialTheme.typography.titleMedium,
                    color = scheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // The total is the screen line's, so quantity or price edits in this form do not
                // change it.
                Text(
                    line.totalText,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = scheme.onSurface,
                )
            }

            // Deletes and closes without running save, so pending edits are never written to the
            // fields first.
            DangerTextButton(
                Icons.Outlined.Delete,
                Words.line("common_delete"),
                { model.deleteLine(line); onCancel() },
                Modifier.align(Alignment.Start).testTag("recv-editor-delete"),
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExpiryPicker(expiry: String, today: String, onClose: () -> Unit, onPick: (String) -> Unit) {
    // Dates before today can't be picked; the picker starts on the current expiry, if it parses.
    val minDate = runCatching { LocalDate.parse(today) }.getOrNull()
    // The stored expiry, parsed as an ISO yyyy-MM-dd date, becomes UTC midnight in milliseconds,
    // the form DatePicker uses for its selection. An empty or unparsable expiry leaves nothing
    // preselected.
    val init = runCatching {
        LocalDate.parse(expiry).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
    }.getOrNull()
    val state = rememberDatePickerState(
        initialSelectedDateMillis = init,
        selectableDates = object : SelectableDates {
            // Days are compared in UTC, matching how the selection is converted. Today therefore
            // stays selectable and only earlier days are refused. If today did not parse, every
            // day is allowed.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                if (minDate == null) return true
                val d = Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()
                return !d.isBefore(minDate)
            }
        },
    )
    // Dismissing by tapping outside or by back closes the dialog without calling onPick, so the
    // stored expiry is kept.
    DatePickerDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = {
                onClose()
                onPick(
                    state.selectedDateMillis?.let {
                        // The selection is converted back through UTC, so a preselected day
                        // returns as the same ISO string. With no selection, an empty string is
                        // passed on instead.
                        Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    } ?: "",
                )
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    ) {
        DatePicker(state = state)
    }
}
/**
 * A tappable card for one line that calls onOpen. Its disabled colour equals container, so
 * disabling changes behaviour but not the background. One interaction source feeds both the card's
 * press handling and pressScale.
 */
@Composable
fun LineCard(
    model: ReceivingModel, s: ReceivingScreen, line: ReceivingScreenLine, enabled: Boolean,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    container: Color = MaterialTheme.colorScheme.surfaceContainerLow
) {
    val cs = MaterialTheme.colorScheme
    // Like the other line forms, the card draws nothing when model.fields has no entry for the
    // line.
    val f = model.fields[line.line] ?: return
    val interaction = remember { MutableInteractionSource() }
    Card(
        onClick = onOpen,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().pressScale(interaction).testTag("recv-line-${line.line}"),
        colors = CardDefaults.cardColors(containerColor = container, disabledContainerColor = container),
        interactionSource = interaction,
    ) {
        LineCardContent(cs, line, model, enabled, f, s)
    }
}
