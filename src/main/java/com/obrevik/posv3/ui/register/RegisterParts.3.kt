package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton
import kotlinx.coroutines.delay

/**
 * Part of the register screen's helper file: a timed snack bar with a close button,
 * an icon with a word, and button colour sets for success and danger actions.
 */

@Composable
internal fun PassingSnack(text: String, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // Closes the snack by itself six seconds after its text was shown.
    val onCloseAfterDelay by rememberUpdatedState(onClose)
    // Keyed on text only, so a new message restarts the six-second timer, while a changed onClose
    // lambda leaves the running timer alone.
    LaunchedEffect(text) {
        delay(6000)
        // Calls the newest onClose passed in, not the one captured when the timer started.
        onCloseAfterDelay()
    }
    // Carries the full text for screen readers, even when the visible text is cut after three
    // lines.
    Snackbar(modifier = modifier.semantics { contentDescription = text },
        dismissAction = { IconButton(onClick = onClose) { Icon(Icons.Filled.Close, null) } }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // No description, since the snack's semantics already carry the message.
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.inversePrimary)
            Spacer(Modifier.width(12.dp))
            Text(text, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

// Keeps icon + word together and truncates instead of wrapping.
@Composable
internal fun RowScope.IconWords(icon: ImageVector, words: String, tint: Color = Color.Unspecified) {
    // Resolved here because an Unspecified tint on Icon draws the vector in its own colours rather
    // than matching the text.
    val t = if (tint == Color.Unspecified) LocalContentColor.current else tint
    Icon(icon, null, Modifier.size(18.dp), tint = t)
    Spacer(Modifier.width(8.dp))
    Text(words, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
internal fun successColors(): ButtonColors {
    val b = LocalBrand.current
    return ButtonDefaults.buttonColors(
        containerColor = b.success,
        contentColor = MaterialTheme.colorScheme.onTertiary
    )
}

@Composable
internal fun dangerColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.error,
    contentColor = MaterialTheme.colorScheme.onError
)
