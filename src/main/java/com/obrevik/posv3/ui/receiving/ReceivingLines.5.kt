package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.AssistChip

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
    // A blank value shows the first pack's label, or nothing when there are no packs. No menu item
    // is marked selected then, because the check compares against the raw value.
    val display = value.ifBlank { line.packs.firstOrNull()?.label.orEmpty() }
    val interaction = remember { MutableInteractionSource() }
    // Gating on editable hides the menu without resetting expanded, so it reopens if the line
    // becomes editable again.
    ExposedDropdownMenuBox(
        expanded = expanded && editable,
        onExpandedChange = { if (editable) expanded = it },
    ) {
        // The field is read-only, so edits are ignored and the value only changes through a menu
        // item's onChange.
        BasicTextField(
            value = display,
            onValueChange = { },
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, editable)
                .fillMaxWidth()
                .height(40.dp)
                .semantics(mergeDescendants = false) {
                    // Adding the line name keeps each row's pack field distinct for screen
                    // readers.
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
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                }
            },
        )
        ExposedDropdownMenu(
            expanded = expanded && editable,
            onDismissRequest = { expanded = false },
        ) {
            // An empty pack list opens an empty menu.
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
 * Chip that shows the expiry, or a dash when it is empty, and opens ExpiryPicker. The picker's
 * dismiss callback is the only thing here that clears open. Picked values go straight to onPick.
 */
@Composable
internal fun ExpiryButton(
    expiry: String,
    today: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onPick: (String) -> Unit,
) {
    // Uses remember rather than rememberSaveable, so an open picker closes on configuration
    // change.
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
        ExpiryPicker(expiry, today, { open = false }, onPick)
    }
}
