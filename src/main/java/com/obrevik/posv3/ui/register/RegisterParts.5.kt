package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

// Filled pill-style field colours: raised container, no indicator line.
@Composable
fun pillColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    errorContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    disabledIndicatorColor = Color.Transparent,
    errorIndicatorColor = Color.Transparent
)

/**
 * Stateless text field with a suggestion dropdown: the caller owns the text, the suggestions and
 * their clearing. A null or empty found hides the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SuggestField(
    value: TextFieldValue,
    onType: (TextFieldValue) -> Unit,
    found: List<SuggestionChoice>?,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
    label: String?,
    placeholder: String?,
    modifier: Modifier = Modifier,
    leading: ImageVector? = null,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Search,
    onFocus: (Boolean) -> Unit = {},
    supporting: String? = null,
    isError: Boolean = false,
    pill: Boolean = false,
    action: (@Composable () -> Unit)? = null
) {
    // The menu is open whenever there are suggestions to show.
    val expanded = !found.isNullOrEmpty()
    // Expansion is derived only from found, so a request to open is ignored and a request to close
    // goes to onDismiss; the caller must clear found for the menu to actually close.
    ExposedDropdownMenuBox(
        expanded,
        { open -> if (!open) onDismiss() },
        modifier
    ) {
        // The PrimaryEditable anchor keeps the field typeable while the menu is open; any IME
        // action, not only imeAction, submits the current text.
        TextField(
            value = value,
            onValueChange = onType,
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, enabled)
                .fillMaxWidth()
                .onFocusChanged { onFocus(it.isFocused) },
            enabled = enabled,
            label = label?.let { text -> { Text(text) } },
            placeholder = placeholder?.let { text -> { Text(text) } },
            leadingIcon = leading?.let { icon -> { Icon(icon, contentDescription = null) } },
            trailingIcon = action,
            supportingText = supporting?.let { text -> { Text(text) } },
            isError = isError,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = KeyboardActions(onAny = { onSubmit(value.text) }),
            shape = if (pill) CircleShape else TextFieldDefaults.shape,
            colors = if (pill) pillColors() else TextFieldDefaults.colors()
        )
        // Outside taps and back presses also route to onDismiss.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
            // The same toString() text is both shown and submitted, so the label a user picks is
            // exactly the string onSubmit receives.
            found?.forEach { choice ->
                DropdownMenuItem(
                    text = { Text(choice.toString()) },
                    onClick = { onSubmit(choice.toString()) }
                )
            }
        }
    }
}
