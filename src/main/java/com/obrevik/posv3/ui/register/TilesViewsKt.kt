/*
 * Renders a centered status panel with a tinted icon badge, a title, a body line and, when a
 * StateButton is given, one action button. The panel sits inside a full-size scrolling Box, and
 * test tags let UI tests find both the panel and its button.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilledTonalButton

// Lays out an icon, two text lines and an optional button inside a scrolling column.
@Composable
internal fun TilesStateView(
    icon: ImageVector,
    title: String,
    text: String,
    tag: String,
    button: StateButton?
) {
    // Reads the color scheme once, so the badge and both text lines take their colors from the
    // same theme.
    val colors = MaterialTheme.colorScheme
    // Scrolling is on the outer full-size Box, so a panel taller than the screen scrolls instead
    // of clipping, while TopCenter pins the column to the top middle.
    Box(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Width is capped at 460dp so lines stay short on wide screens, and the caller's tag goes
        // on this column, not the outer Box, so it marks the panel itself.
        Column(
            Modifier
                .widthIn(max = 460.dp)
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .testTag(tag),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                Modifier.size(72.dp),
                shape = MaterialTheme.shapes.extraLarge,
                color = colors.secondaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // A null content description leaves the icon without its own spoken label, so
                    // the title text describes the state.
                    Icon(icon, null, Modifier.size(36.dp), tint = colors.onSecondaryContainer)
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                color = colors.onSurface,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // With no button, nothing follows the body text, not even the 20dp gap.
            if (button != null) {
                Spacer(Modifier.height(20.dp))
                // Both button styles share this padding of 20dp at the start and 24dp at the end.
                val insets = PaddingValues(start = 20.dp, end = 24.dp)
                // main chooses Button; otherwise FilledTonalButton is used. Both branches give the
                // same tag, 48dp minimum height and IconWords content, so a test finds either one
                // by TilesStateButton.
                if (button.main) {
                    Button(
                        button.onClick,
                        Modifier.heightIn(min = 48.dp).testTag("TilesStateButton"),
                        contentPadding = insets,
                    ) { IconWords(button.icon, button.words) }
                } else {
                    FilledTonalButton(
                        button.onClick,
                        Modifier.heightIn(min = 48.dp).testTag("TilesStateButton"),
                        contentPadding = insets,
                    ) { IconWords(button.icon, button.words) }
                }
            }
        }
    }
}
