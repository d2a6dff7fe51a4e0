package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.ModuleWords

const val DASH = "—"

fun l(key: String): String = ModuleWords.l(key)

fun l(key: String, vararg args: String): String = ModuleWords.l(key, *args)

@Composable
fun stateColors(state: String): StateColors {
    val s = MaterialTheme.colorScheme
    val brand = LocalBrand.current
    // Any state not listed here, including "none", gets the neutral surface colors.
    return when (state) {
        "open" -> StateColors(s.primaryContainer, s.onPrimaryContainer)
        "closed" -> StateColors(s.secondaryContainer, s.onSecondaryContainer)
        "even" -> StateColors(s.tertiaryContainer, s.onTertiaryContainer)
        "short" -> StateColors(s.errorContainer, s.onErrorContainer)
        // over is drawn as a brand warning tint laid over the surface
        "over" -> StateColors(
            container = brand.warning.copy(alpha = if (brand.dark) .24f else .16f).compositeOver(s.surface),
            content = if (brand.dark) brand.warning else s.onSurface,
        )
        else -> StateColors(s.surfaceContainerHighest, s.onSurfaceVariant)
    }
}

@Composable
fun Chip(state: String, text: String, modifier: Modifier = Modifier, tag: String? = null) {
    // Empty text draws nothing, so callers can pass "" to hide the chip.
    if (text.isEmpty()) return
    val colors = stateColors(state)
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = colors.container,
        contentColor = colors.content,
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp).let {
                // The test tag is added only when one is given.
                if (tag == null) it else it.testTag(tag)
            },
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun VerdictBox(state: String, words: String, tag: String) {
    val badge = CashupWords.badgeWord(state)
    // A blank badge word means the state gets no verdict, so "none" falls through to the neutral
    // colors instead of tinting the box.
    val colors = if (badge.isEmpty()) stateColors("none") else stateColors(state)
    Surface(
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {
            // Merging descendants makes a screen reader speak the box as one label, with the badge
            // word in front only when it exists.
            contentDescription = if (badge.isEmpty()) words else "$badge: $words"
        },
        shape = MaterialTheme.shapes.medium,
        color = colors.container,
        contentColor = colors.content,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (badge.isNotEmpty()) {
                Text(badge, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(12.dp))
            }
            // Weight 1 gives the words all the width left after the badge, so long text wraps
            // beside it.
            Text(words, modifier = Modifier.weight(1f).testTag(tag), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
