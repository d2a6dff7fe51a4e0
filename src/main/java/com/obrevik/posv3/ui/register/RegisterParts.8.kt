package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.TextButton

// Closes the chip's menu, then reports the picked option.
private fun closeChipAndPick(onPick: (Any?) -> Unit, option: Any?, expanded: MutableState<Boolean>) {
    // Closing before calling onPick means the menu is already shut even if onPick throws or
    // changes more state.
    expanded.value = false
    onPick(option)
}

@Composable
fun WordsButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Color.Unspecified
) {
    FilledTonalButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(start = 16.dp, end = 20.dp)
    ) {
        IconWords(icon, words, tint)
    }
}

@Composable
fun QuietButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Unspecified
) {
    TextButton(
        onClick = onClick,
        enabled = enabled,
        colors = if (color != Color.Unspecified) ButtonDefaults.textButtonColors(contentColor = color) else ButtonDefaults.textButtonColors(),
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(start = 12.dp, end = 16.dp)
    ) {
        IconWords(icon, words)
    }
}

@Composable
fun MainButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    green: Boolean = false,
    tall: Boolean = true
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = if (green) successColors() else ButtonDefaults.buttonColors(),
        modifier = modifier.heightIn(min = if (tall) 56.dp else 48.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
    ) {
        // The icon gets no content description because the Text beside it already labels the
        // button.
        Icon(icon, null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            text = words,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            style = if (tall) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelLarge
        )
    }
}
