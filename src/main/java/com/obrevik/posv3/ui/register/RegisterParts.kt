package com.obrevik.posv3.ui.register

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

/**
 * Coloured notice bar for a [severity], with a title, a message and optional
 * close and action controls.
 */
@Composable
internal fun MessageBar(
    severity: Severity,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    onClose: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) {
    val brand = LocalBrand.current
    val colorScheme = MaterialTheme.colorScheme
    val (container, onContainer) = when (severity) {
        Severity.INFO -> colorScheme.secondaryContainer to colorScheme.onSecondaryContainer
        Severity.SUCCESS -> colorScheme.tertiaryContainer to colorScheme.onTertiaryContainer
        // Warning has no scheme container, so brand.warning at 20% (dark) or 14% (light) alpha is
        // composited over surfaceContainerLow. The result is opaque, and onSurface is its content
        // colour.
        Severity.WARNING ->
            brand.warning.copy(alpha = if (brand.dark) 0.20f else 0.14f).compositeOver(colorScheme.surfaceContainerLow) to
                colorScheme.onSurface
        Severity.ERROR -> colorScheme.errorContainer to colorScheme.onErrorContainer
    }
    // The accent colour tints the icon, the gradient start and the border. In dark themes, success
    // and error use brand.success and onErrorContainer instead of tertiary and error.
    val primary = when (severity) {
        Severity.INFO -> colorScheme.primary
        Severity.SUCCESS -> if (brand.dark) brand.success else colorScheme.tertiary
        Severity.WARNING -> brand.warning
        Severity.ERROR -> if (brand.dark) colorScheme.onErrorContainer else colorScheme.error
    }
    val icon = when (severity) {
        Severity.INFO -> Icons.Filled.Info
        Severity.SUCCESS -> Icons.Filled.CheckCircle
        Severity.WARNING -> Icons.Filled.Warning
        Severity.ERROR -> Icons.Filled.Error
    }
    val shape = MaterialTheme.shapes.large
    // Trimming drops the joining space when either part is empty, so title "" and message "Saved"
    // give "Saved". It is recomputed only when the title or message changes.
    val description = remember(title, message) { "$title $message".trim() }
    Surface(
        modifier = modifier.fillMaxWidth().semantics { contentDescription = description },
        shape = shape,
        color = container,
        contentColor = onContainer,
    ) {
        // The gradient runs from the accent at 16% alpha to the container, ending at a fixed
        // 900×260 px offset, so wider bars are plain container colour past that point. The border
        // reuses the Surface shape so it follows the same corners.
        Box(
            modifier = Modifier
                .background(
                    Brush.linearGradient(
                        colors = listOf(primary.copy(alpha = 0.16f), container),
                        start = Offset.Zero,
                        end = Offset(900f, 260f),
                    ),
                )
                .border(1.dp, primary.copy(alpha = 0.18f), shape),
        ) {
            // Merging makes the icon, texts and buttons one accessibility node.
            Column(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    .semantics(mergeDescendants = true) {},
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = primary,
                        modifier = Modifier.padding(top = 1.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                    // Title + message are one live-announced block (a11y).
                    Column(
                        modifier = Modifier.weight(1f)
                            .semantics { liveRegion = LiveRegionMode.Polite },
                    ) {
                        Text(
                            title,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            color = onContainer
                        )
                        Spacer(Modifier.height(1.dp))
                        Text(
                            message,
                            style = MaterialTheme.typography.bodySmall,
                            color = onContainer
                        )
                    }
                    // The close control is rendered only when a handler is given. Zero padding
                    // keeps the 18dp icon compact.
                    if (onClose != null) {
                        Spacer(Modifier.width(6.dp))
                        TextButton(onClick = onClose, contentPadding = PaddingValues(0.dp)) {
                            Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(18.dp))
                        }
                    }
                }
                // The action row appears only when supplied, indented 26dp under the text.
                action?.let {
                    Spacer(Modifier.height(8.dp))
                    Box(modifier = Modifier.padding(start = 26.dp)) { it() }
                }
            }
        }
    }
}
