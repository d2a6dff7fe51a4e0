package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction

import kotlinx.coroutines.delay

/**
 * A one-line text box that looks up [suggestions] (value to label pairs) for what is typed and
 * lists them under the box; a picked one hands its value to [onPick], the keyboard's Done key hands
 * the typed text to [onSubmit]. A lookup that finds nothing shows [emptyHint] as a dead row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SuggestField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    suggestions: suspend (String) -> List<Pair<String, String>>?,
    emptyHint: (String) -> String,
    onPick: (String) -> Unit,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    focusOnStart: Boolean = false,
    testTag: String? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val found = remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    val open = remember { mutableStateOf(false) }
    // Restarted on each change of the text, so only a pause in typing reaches the lookup.
    LaunchedEffect(value) { suggestFieldSearch(value, suggestions, emptyHint, found, open) }
    if (focusOnStart && focusRequester != null) LaunchedEffect(focusRequester) { focusRequester.requestFocus() }
    val shown = enabled && open.value
    ExposedDropdownMenuBox(expanded = shown, onExpandedChange = { if (!it) open.value = false }, modifier = modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, enabled)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
            enabled = enabled,
            singleLine = true,
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            leadingIcon = icon?.let { { Icon(it, null) } },
            trailingIcon = trailingIcon,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { open.value = false; onSubmit(value) }),
        )
        ExposedDropdownMenu(expanded = shown, onDismissRequest = { open.value = false }) {
            // The no-match entry carries an empty value, so it is shown but cannot be picked.
            found.value.forEach { (v, shownLabel) ->
                DropdownMenuItem(
                    text = { Text(shownLabel) },
                    onClick = { open.value = false; onPick(v) },
                    enabled = v.isNotEmpty(),
                )
            }
        }
    }
}

private suspend fun suggestFieldSearch(
    value: String,
    search: suspend (String) -> List<Pair<String, String>>?,
    none: (String) -> String,
    suggestions: MutableState<List<Pair<String, String>>>,
    open: MutableState<Boolean>,
) {
    // The search waits 300 ms before it runs.
    delay(300)
    val q = value.trim()
    if (q.isEmpty()) {
        suggestions.value = emptyList()
        open.value = false
        return
    }
    // A null result leaves the current suggestions untouched
    val hits = search(q) ?: return
    // An empty result still opens the list, with one entry built from none(q).
    suggestions.value = if (hits.isEmpty()) listOf("" to none(q)) else hits
    open.value = true
}
