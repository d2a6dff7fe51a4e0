package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

// Filter chip that opens a dropdown of checkable filter options; picking one toggles it in the chosen set.
@Composable
private fun FiltersButton(filters: ListFilters) {
    var open by remember { mutableStateOf(false) }
    // Wrapping the chip and menu in one Box makes the dropdown open anchored to the chip.
    Box {
        FilterChip(
            selected = filters.chosen.isNotEmpty(),
            onClick = { open = true },
            label = {
                Text(
                    filtersText(filters),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            modifier = Modifier
                .testTag(filters.tag)
                .semantics { contentDescription = filters.label },
            leadingIcon = { Icon(Icons.Default.List, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
        )
        // Dismissing by tapping outside only closes the menu and leaves the chosen filters
        // unchanged.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false }
        ) {
            // Each pick closes the menu, so only one option toggles per opening. `checked` is read
            // at composition, and the click flips that value: remove it if chosen, add it
            // otherwise.
            filters.options.forEach { option ->
                val checked = option.value in filters.chosen
                // Options that share a value also share the test tag and the checked state.
                DropdownMenuItem(
                    text = { Text(option.label) },
                    leadingIcon = { Checkbox(checked = checked, onCheckedChange = null) },
                    modifier = Modifier.testTag("Filter_${option.value}"),
                    onClick = {
                        open = false
                        filters.onChange(
                            if (checked) filters.chosen - option.value
                            else filters.chosen + option.value
                        )
                    }
                )
            }
        }
    }
}
