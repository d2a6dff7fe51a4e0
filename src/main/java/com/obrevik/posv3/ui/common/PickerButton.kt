package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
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
import androidx.compose.ui.unit.dp

/**
 * A tonal button showing the [picker]'s current choice (its label while nothing is chosen) that
 * opens the choices in a menu; a pick goes to the picker's onChoose. [spec] is [picker] under
 * another name.
 */
@Composable
fun PickerButton(picker: ListPicker? = null, modifier: Modifier = Modifier, spec: ListPicker? = null) {
    val p = picker ?: spec ?: return
    var open by remember { mutableStateOf(false) }
    val chosen = p.options.firstOrNull { it.value == p.chosen && !it.heading }
    Box(modifier) {
        FilledTonalButton(
            onClick = { open = true },
            // The button says what it picks as well as what is picked.
            modifier = Modifier.testTag(p.tag).semantics { contentDescription = "${p.label}: ${chosen?.label ?: ""}" },
        ) {
            ButtonWords(p.icon, chosen?.label ?: p.label)
            Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(18.dp))
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, modifier = Modifier.widthIn(min = 200.dp)) {
            p.options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label, maxLines = 2, overflow = TextOverflow.Ellipsis) },
                    onClick = {
                        open = false
                        // Picking the current choice again changes nothing, so it isn't reported.
                        if (option.value != p.chosen) p.onChoose(option.value)
                    },
                    modifier = Modifier.testTag("${p.tag}_${option.value}"),
                    enabled = option.enabled && !option.heading,
                    trailingIcon = if (option.value == p.chosen) { { Icon(Icons.Filled.Check, null, Modifier.size(18.dp)) } } else null,
                )
            }
        }
    }
}
