package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

/** Small translated label above a content slot at least 48dp high. */

@Composable
private fun Labeled(word: String, modifier: Modifier, align: Alignment.Horizontal = Alignment.Start, content: @Composable () -> Unit) {
    Column(modifier = modifier, horizontalAlignment = align) {
        // The word is a key passed through Words.t, not display text.
        Text(Words.t(word), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        // Keeps the slot at least 48dp high even when the content is shorter, so labeled fields
        // line up.
        Box(
            Modifier.heightIn(min = 48.dp),
            contentAlignment = Alignment.CenterStart
        ) { content() }
    }
}

/** Small helper caption in the muted text color. */
@Composable
fun Caption(text: String, align: TextAlign = TextAlign.Start) {
    Text(
        text,
        modifier = Modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        textAlign = align
    )
}

/** Reassurance/warning line; draws nothing when there is no special text. */
@Composable
fun Special(words: LineWords, align: Alignment.Horizontal = Alignment.CenterHorizontally) {
    // Returns before reading LocalBrand, so an empty special text leaves no row and takes no
    // space.
    if (words.special.isEmpty()) return
    val colors = LocalBrand.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
    ) {
        // The covered flag picks both icon and tint together: a check in the success color,
        // otherwise info in the warning color. The null description keeps the icon out of
        // accessibility, since the text beside it carries the message.
        Icon(
            if (words.covered) Icons.Filled.Check else Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (words.covered) colors.success else colors.warning
        )
        Spacer(Modifier.width(6.dp))
        // Only Alignment.Start gives start-aligned text; any other alignment, End included,
        // centers the text.
        Text(
            words.special,
            modifier = Modifier,
            style = MaterialTheme.typography.bodySmall,
            color = colors.ink,
            textAlign = if (align == Alignment.Start) TextAlign.Start else TextAlign.Center
        )
    }
}
