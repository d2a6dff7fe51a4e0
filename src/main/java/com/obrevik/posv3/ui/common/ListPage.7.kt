package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction

// Search box of the list page: a text field with a search action, a clear button and an
// optional camera scan button.
@Composable
private fun SearchField(search: ListSearch, modifier: Modifier) {
    // When the camera option is off, availability is never checked and the scan button never
    // appears.
    val cameraAvailable = if (search.camera) rememberCameraAvailable() else false
    TextField(
        value = search.text, onValueChange = search.onText, modifier = modifier.testTag("SearchBox")
            .semantics { contentDescription = search.label },
        placeholder = { Text(search.label, maxLines = 1) },
        leadingIcon = { Icon(Icons.Outlined.Search, null) },
        // The clear button and the camera scan affordance share one trailing slot.
        trailingIcon = if (search.text.isEmpty() && !cameraAvailable) {
            // With no text and no camera there is nothing to show, so the slot is left empty
            // rather than holding an empty row.
            null
        } else {
            {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Clearing also runs an empty search so the results drop the old filter
                    // instead of staying filtered by the text that was removed. The lambda is
                    // remembered per search object, so it is rebuilt only when that object
                    // changes.
                    if (search.text.isNotEmpty()) IconButton(onClick = remember(search) {
                        {
                            search.onText("")
                            search.onSearch("")
                        }
                    }) { Icon(Icons.Outlined.Close, null) }
                    // A scanned code fills the box and runs the search.
                    if (cameraAvailable) CameraScanButton(
                        tag = "SearchBoxCamera",
                        onResult = remember(
                            search
                        ) { {
                            // The scanned code replaces any typed text instead of being appended
                            // to it.
                            search.onText(it)
                            search.onSearch(it)
                        } })
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { search.onSearch(search.text) }),
        singleLine = true,
        shape = CircleShape,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}
