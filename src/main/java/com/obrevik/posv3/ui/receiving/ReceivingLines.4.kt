package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FilledTonalIconButton

/** Width of a cell in a line row.
 *  A negative width leaves the cell unsized. */
private fun lineRowCell(cols: List<Dp>, i: Int): Modifier =
    if (cols[i] < 0.dp) Modifier else Modifier.width(cols[i])

/** Sends the line when these fields are still the line's current ones and have changed. */
private fun lineRowLeave(m: ReceivingModel, l: ReceivingScreenLine, f: LineFields) {
    // Identity check: if the model now holds a different LineFields object for this line, these
    // fields are stale and nothing is sent. Unchanged fields are not sent either.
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
    // An empty description shows the italic placeholder instead of a blank cell.
    Text(
                    text = l.description.ifEmpty { Words.line("sales_no_description") },
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = muted,
                    fontStyle = if (l.description.isEmpty()) fontItalic else fontNormal,
                    style = bodySmall
                )
    if (l.isSerialized) {
            Text(text = "${Words.line("receivings_serial_abbrv")}:",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = muted,
                style = bodySmall
            )
        val serial = f.serial
        // Keyed on f so edits always go to the current LineFields object, not an earlier one.
        val onSerialChange = remember(f) {
            { value: String -> f.serial = value }
        }
        val pholder = Words.line("receivings_serial_abbrv")
        // Sends the line unconditionally, unlike leave, which first checks that the fields are
        // current and changed.
        val send = remember(m, l) { { m.sendLine(l) } }
        CellField(
            serial,
            onSerialChange,
            pholder,
            send,
            onDone = leave,
            modifier = Modifier.width(150.dp),
            ta = TextAlign.Start,
            keyboardType = KeyboardType.Text,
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
        // Picking the date already set sends nothing. The keys cover f, m and l so the send
        // targets the current line.
        val onExpiryChosen = remember(f, m, l) { { d: String ->
            if (d != f.expiry) {
                f.expiry = d
                m.sendLine(l)
            }
        } }
        ExpiryButton(
            current = expiry,
            today = today,
            enabled = enabled,
            onPick = onExpiryChosen
        )
    } else {
        // Unserialized lines get only this label, with no serial or expiry inputs.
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
private fun Stepper(ic: ImageVector, cd: String, enabled: Boolean, tag: String, size: Dp = 32.dp, onClick: () -> Unit) {
    // The icon is 22dp when the button is at least 40dp, otherwise 18dp. For example, the default
    // 32dp button gets an 18dp icon.
    FilledTonalIconButton(
        onClick,
        modifier = Modifier.size(size).testTag(tag),
        enabled = enabled,
    ) { Icon(ic, cd, Modifier.size(if (size >= 40.dp) 22.dp else 18.dp)) }
}

/** A dropdown that picks one of the line's packs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PackPicker(
    l: ReceivingScreenLine, value: String, enabled: Boolean, modifier: Modifier,
    onPick: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // Falls back to showing the raw value when no pack matches it, including when the line has no
    // packs.
    val label = l.packs.firstOrNull { it.value == value }?.label ?: value
    val interaction = remember { MutableInteractionSource() }
    // Gated on enabled, so a disabled picker never shows the menu and ignores expand requests.
    ExposedDropdownMenuBox(
        expanded = open && enabled,
        onExpandedChange = { if (enabled) open = it },
        modifier = modifier,
    ) {
        // Read-only with an ignored onValueChange, so only a menu pick can change the value.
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
            // Each item reports its pack value through onPick, even when it is the value already
            // selected.
            l.packs.forEach { p ->
                DropdownMenuItem(text = { Text(p.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    onClick = { open = false; onPick(p.value) })
            }
        }
    }
}
