package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton

@Composable
private fun FindField(model: ReportsModel, modifier: Modifier) {
    // The same label is used for the placeholder and the semantics description, so the field stays
    // labelled for accessibility once text hides the placeholder.
    val label = l("rpos_reports_find")
    // Typing only updates model.typed; model.search runs only when the keyboard's Search action
    // fires, not on each keystroke.
    TextField(
        value = model.typed,
        onValueChange = { model.typed = it },
        modifier = modifier
            .testTag("ReportsFindBox")
            .semantics { contentDescription = label },
        placeholder = { Text(label, maxLines = 1) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        // The clear button is shown only while something is typed.
        trailingIcon = if (model.typed.isEmpty()) null else {
            {
                IconButton(
                    onClick = model::clearSearch,
                    modifier = Modifier.testTag("ReportsFindClear"),
                ) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { model.search(model.typed) }),
        singleLine = true,
        shape = CircleShape,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * Centered message block. Its child test tags come from tag, so a tag of "ReportsNone" yields
 * "ReportsNoneTitle" and "ReportsNoneText".
 */
@Composable
private fun EmptyState(
    icon: ImageVector,
    title: String,
    text: String,
    tag: String,
    action: (@Composable () -> Unit)? = null,
) {
    val brand = LocalBrand.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 40.dp, end = 16.dp)
            .testTag(tag),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so it has no description; the title and text carry the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = brand.muted)
        // widthIn caps each line at 560dp so long messages wrap on wide screens instead of
        // spanning the full width.
        Text(
            title,
            modifier = Modifier.widthIn(max = 560.dp).testTag(tag + "Title"),
            color = brand.ink,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text,
            modifier = Modifier.widthIn(max = 560.dp).testTag(tag + "Text"),
            color = brand.muted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // When action is null, nothing is drawn below the text.
        action?.invoke()
    }
}
