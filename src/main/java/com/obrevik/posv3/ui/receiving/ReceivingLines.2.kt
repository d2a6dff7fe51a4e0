package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Single-line table cell; the IME Done action calls onSend, and onLeave runs once each time the
 * field loses focus.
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
    // Shared with CompactBox so the decoration can follow this field's interaction state.
    val interaction = remember { MutableInteractionSource() }
    // Starts false, so a cell that was never focused never reports leaving.
    val focused = remember { mutableStateOf(false) }

    val style = MaterialTheme.typography.bodyMedium.copy(
        color = MaterialTheme.colorScheme.onSurface, textAlign = align
    )
    // With maxLength 3, pasting "12345" passes "123" to onValue.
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
                // Update only after the check so onLeave fires on a focused-to-unfocused change,
                // not on the first unfocused callback.
                focused.value = f.isFocused
            }
            .semantics { contentDescription = name }
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        decorationBox = { inner ->
            CompactBox(value, inner, enabled, interaction)
        }
    )
}
