package com.obrevik.posv3.ui.register

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

/** Calls [onEnter] on Enter / NumPad Enter key-down and consumes both Enter key events. */
fun Modifier.onEnter(onEnter: () -> Unit): Modifier = this.onPreviewKeyEvent { e ->
    if ((e.key == Key.Enter || e.key == Key.NumPadEnter)) {
        // Returning true for key-up as well as key-down means neither Enter event reaches the
        // field, while onEnter still fires once per press.
        if (e.type == KeyEventType.KeyDown) onEnter()
        true
    } else false
}

/**
 * Compact single-line field bound to [typed]. Calls [Typed.reached] when focus is
 * first gained, [onLeave] when focus is lost, and [onDone] on Enter or IME Done.
 */
@Composable
fun SmallField(
    typed: Typed,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    align: TextAlign = TextAlign.End,
    keyboardType: KeyboardType = KeyboardType.Decimal,
    name: String = "",
    onDone: () -> Unit,
    onLeave: () -> Unit
) {
    val brand = LocalBrand.current
    // The same source goes to BasicTextField and the DecorationBox, so the outline follows the
    // field's real focus and press state.
    val interaction = remember { MutableInteractionSource() }
    // Previous focus state, so focus gains and losses can be told apart.
    val hasFocused = remember { mutableStateOf(false) }
    // Remembered per `typed` instance so BasicTextField gets a stable onValueChange.
    val value = typed.value
    val onValueChange = remember(typed) { typed::take }
    // The lambda is rebuilt when typed or onLeave changes. hasFocused lives outside it and is read
    // at call time, so the focus history survives the rebuild.
    val onFocusChanged = remember(typed, onLeave) {
        { focusState: FocusState ->
            if (focusState.isFocused && !hasFocused.value) typed.reached()
            if (!focusState.isFocused && hasFocused.value) onLeave()
            // This must run after both checks, since they compare against the previous focus
            // state. reached() fires on every unfocused-to-focused transition, so it fires again
            // after each loss.
            hasFocused.value = focusState.isFocused
        }
    }
    val styledMod = modifier
        .heightIn(min = 44.dp)
        .onFocusChanged(onFocusChanged)
        .onEnter(onDone)
        .semantics {
            // An empty name leaves contentDescription unset instead of giving the field a blank
            // label.
            if (name.isNotEmpty()) contentDescription = name
        }
    val textStyle = MaterialTheme.typography.bodyLarge.copy(
        color = if (enabled) brand.ink else brand.muted,
        textAlign = align
    )
    val keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done)
    // Hardware Enter is consumed by onEnter, so this covers the soft keyboard's Done action.
    val keyboardActions = KeyboardActions(onDone = { onDone() })
    val cursorColor = SolidColor(MaterialTheme.colorScheme.primary)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = styledMod,
        enabled = enabled,
        interactionSource = interaction,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        cursorBrush = cursorColor,
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = typed.text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interaction,
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp)
            )
        }
    )
}

@Composable
fun dangerTonalColors(): ButtonColors = ButtonDefaults.filledTonalButtonColors(
    containerColor = MaterialTheme.colorScheme.errorContainer,
    contentColor = MaterialTheme.colorScheme.onErrorContainer
)
