package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton

// Content of the SuggestField dropdown box: the anchored text field (pill or outlined)
// and the menu listing the suggestion choices.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SuggestFieldContent(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    choices: List<SuggestionChoice>?,
    onSubmit: (String?) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    label: String?,
    placeholder: String?,
    leadingIcon: ImageVector?,
    trailingIcon: @Composable (() -> Unit)?,
    supportingText: String?,
    isError: Boolean,
    enabled: Boolean,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    pill: Boolean,
    expanded: Boolean,
    onDismiss: () -> Unit,
) {
    // The hardware Enter key submits with null, the same as the IME actions, so only picking a
    // menu item passes a choice value.
    val anchor = Modifier
        .fillMaxWidth()
        .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, enabled)
        .onFocusChanged { onFocusChanged(it.isFocused) }
        .onEnter { onSubmit(null) }
    val kbOpts = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction)
    // All three actions submit, so the field behaves the same whichever imeAction the caller
    // picks.
    val kbActions = KeyboardActions(
        onDone = { onSubmit(null) },
        onGo = { onSubmit(null) },
        onSearch = { onSubmit(null) },
    )
    if (pill) {
        // The pill shows no label, so the label (or the placeholder if there is no label) is
        // exposed only through semantics.
        val description = label ?: placeholder.orEmpty()
        // Clear button (when there is text) followed by the caller's trailing icon.
        val trailing: (@Composable () -> Unit)? =
            if (value.text.isEmpty() && trailingIcon == null) {
                null
            } else {
                {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (value.text.isNotEmpty()) {
                            IconButton(
                                onClick = {
                                    // Clearing the field also closes the dropdown.
                                    onValueChange(TextFieldValue(""))
                                    onDismiss()
                                },
                            ) {
                                Icon(Icons.Default.Close, contentDescription = "Clear")
                            }
                        }
                        trailingIcon?.invoke()
                    }
                }
            }
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = anchor.semantics {
                // An empty description leaves contentDescription unset instead of announcing an
                // empty string.
                if (description.isNotEmpty()) contentDescription = description
            },
            enabled = enabled,
            placeholder = placeholder?.let {
                { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            },
            leadingIcon = leadingIcon?.let { { Icon(it, null) } },
            trailingIcon = trailing,
            supportingText = supportingText?.let { { Text(it) } },
            isError = isError,
            keyboardOptions = kbOpts,
            keyboardActions = kbActions,
            singleLine = true,
            shape = CircleShape,
            colors = pillColors(),
        )
    } else {
        // The outlined style shows the label itself and has no clear button; the caller's trailing
        // icon is used as given.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            modifier = anchor,
            enabled = enabled,
            label = label?.let { { Text(it, maxLines = 1) } },
            placeholder = placeholder?.let { { Text(it, maxLines = 1) } },
            leadingIcon = leadingIcon?.let { { Icon(it, null) } },
            trailingIcon = trailingIcon,
            supportingText = supportingText?.let { { Text(it) } },
            isError = isError,
            keyboardOptions = kbOpts,
            keyboardActions = kbActions,
        )
    }
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
    ) {
        // Null choices give an empty menu, not an error.
        choices?.forEach { choice ->
            DropdownMenuItem(
                text = {
                    Text(
                        choice.label,
                        color = if (choice.value.isEmpty()) {
                            // A choice with an empty value is shown muted and cannot be picked;
                            // tapping it only closes the menu.
                            LocalBrand.current.muted
                        } else {
                            LocalBrand.current.ink
                        },
                    )
                },
                onClick = {
                    if (choice.value.isNotEmpty()) onSubmit(choice.value) else onDismiss()
                },
                contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
            )
        }
    }
}
