package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Filter chip that shows the chosen status label and opens a dropdown menu
// of the status options.
@Composable
fun StatusChip(status: ListStatus, modifier: Modifier = Modifier) {
    var open by remember { mutableStateOf(false) }
    // Falls back to the first option's label when the chosen value matches no option. Options must
    // not be empty, since first() throws on an empty list.
    val currentLabel = status.options.firstOrNull { it.value == status.chosen }?.label ?: status.options.first().label
    // Highlighting compares against the first entry of ListStatus.STATUSES, not against
    // status.options, so the two lists need the same first value for the chip to look unselected
    // by default.
    val active = status.chosen != ListStatus.STATUSES.first()
    Box(modifier, contentAlignment = Alignment.TopStart) {
        FilterChip(
            selected = active,
            onClick = { open = true },
            label = { Text(currentLabel, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            modifier = Modifier
                .testTag("${status.tag}Chip")
                .semantics(mergeDescendants = false) {
                    // Reads as "label: value", so a screen reader announces both the filter and
                    // its current choice.
                    contentDescription = "${status.label}: $currentLabel"
                },
            leadingIcon = {
                Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.size(AssistChipDefaults.IconSize))
            },
        )
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Picking the option that is already chosen only closes the menu and never calls
            // onChoose.
            status.options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            option.label,
                            fontWeight = if (option.value == status.chosen) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        open = false
                        if (option.value != status.chosen) status.onChoose(option.value)
                    },
                    modifier = Modifier.testTag("${status.tag}_${option.value}"),
                    leadingIcon = {
                        if (option.value == status.chosen) {
                            Icon(
                                Icons.Filled.Check,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                            )
                        } else {
                            // Same 18dp width as the check icon, so every label lines up with the
                            // checked row.
                            Spacer(Modifier.size(18.dp))
                        }
                    },
                )
            }
        }
    }
}
