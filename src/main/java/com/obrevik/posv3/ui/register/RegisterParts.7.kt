package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.common.AssistChip

/**
 * The chip text comes from chosen, not from looking up selected in choices, so the caller must
 * keep the two in agreement.
 */
@Composable
fun <T> ChoiceChip(
    label: String,
    icon: ImageVector,
    chosen: String,
    choices: List<Pair<T, String>>,
    selected: T,
    onChoose: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The chip shows the human readable [chosen] text; tapping it opens a
    // dropdown of [choices] headed by [label].
    var expanded by remember { mutableStateOf(false) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Icons pass null descriptions because this semantics line announces label and chosen
        // together.
        AssistChip(
            onClick = { expanded = true },
            label = {
                Text(chosen, maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            modifier = Modifier.heightIn(min = 40.dp)
                .semantics { contentDescription = "$label: $chosen" },
            enabled = enabled,
            leadingIcon = {
                Icon(icon, null, Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, null)
            },
        )
        // Anchored by the Box to the chip's top start; dismissing from outside only closes it,
        // without calling onChoose.
        DropdownMenu(expanded, { expanded = false }) {
            // Header only, with no click handler.
            Text(
                label,
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The check mark uses equals, so a selected that matches no entry shows no mark, and
            // duplicate values all show one. Empty choices leave only the header.
            choices.forEach { (value, text) ->
                val isSelected = value == selected
                DropdownMenuItem(
                    text = {
                        Text(
                            text,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        onChoose(value)
                        expanded = false
                    },
                    leadingIcon = {
                        if (isSelected) {
                            // Must stay the same size as the Spacer below, or the text of checked
                            // and unchecked items will no longer line up.
                            Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
                        } else {
                            // Reserve the glyph's width so item text aligns.
                            Spacer(Modifier.size(18.dp))
                        }
                    },
                )
            }
        }
    }
}
