package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.obrevik.pos.core.ReceivingModeOption
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.ui.common.FilterChip

// Helpers for the kind (receiving mode) choice: the icon shown in a segmented
// button and the row of filter chips, plus the click handler that changes the mode.

private fun changeKindMode(
    model: ReceivingModel,
    option: ReceivingModeOption,
) {
    model.changeMode(option.mode)
}

@Composable
private fun kindChoiceIcon(
    selected: Boolean,
    option: ReceivingModeOption,
) {
    // The trailing lambda fills the inactive slot, so the kind icon shows only while unselected.
    SegmentedButtonDefaults.Icon(active = selected) {
        Icon(
            imageVector = kindIcon(option.mode),
            contentDescription = null,
            modifier = Modifier.size(SegmentedButtonDefaults.IconSize),
        )
    }
}

@Composable
private fun FlowRowScope.kindChoiceItems(
    items: List<ReceivingModeOption>,
    screen: ReceivingScreen,
    model: ReceivingModel,
    enabled: Boolean,
    labels: List<String>,
) {
    // Labels are matched by position, so labels needs at least as many entries as items or the
    // lookup throws.
    items.forEachIndexed { index, option ->
        val selected = option.mode == screen.mode
        // Only the selected chip shows a leading check mark.
        val leadingIcon: (@Composable () -> Unit)? = if (selected) {
            { Icon(imageVector = Icons.Filled.Check, contentDescription = null) }
        } else {
            null
        }
        // Keyed on model and option, so the same click lambda is kept across recompositions and is
        // rebuilt only when either one changes.
        val onClick = remember(model, option) {
            {
                changeKindMode(model, option)
            }
        }
        // The tag comes from the lowercased mode name, so options sharing a mode also share a tag.
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(labels[index]) },
            modifier = Modifier.testTag("recv-mode-${option.mode.name.lowercase()}"),
            enabled = enabled,
            leadingIcon = leadingIcon,
        )
    }
}
