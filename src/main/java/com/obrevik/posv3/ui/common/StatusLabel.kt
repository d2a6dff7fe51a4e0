package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

/**
 * A small pill naming a state in its [tone], with an optional leading [icon]. [struck] crosses the
 * words out (e.g. a voided entry); [muted] fades the pill (e.g. one that was corrected). With
 * [onClick] the pill is tappable, and [trailIcon] after the words hints at what a tap opens.
 */
@Composable
fun StatusLabel(
    text: String,
    tone: LabelTone = LabelTone.Quiet,
    icon: ImageVector? = null,
    struck: Boolean = false,
    muted: Boolean = false,
    modifier: Modifier = Modifier,
    trailIcon: ImageVector? = null,
    onClick: (() -> Unit)? = null,
) {
    val brand = LocalBrand.current
    val scheme = MaterialTheme.colorScheme
    val accent = when (tone) {
        LabelTone.Quiet -> scheme.onSurfaceVariant
        LabelTone.Warning -> brand.warning
        LabelTone.Good -> brand.success
        LabelTone.Accent -> scheme.primary
    }
    // The tone at 14% (20% on dark palettes) over the surface, the same wash the warning bar uses.
    val fill = accent.copy(alpha = if (brand.dark) .20f else .14f).compositeOver(scheme.surface)
    val content: @Composable () -> Unit = {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val alpha = if (muted) .6f else 1f
            if (icon != null) Icon(icon, null, Modifier.size(14.dp), tint = androidx.compose.material3.LocalContentColor.current.copy(alpha = alpha))
            Text(
                text,
                style = MaterialTheme.typography.labelMedium,
                color = androidx.compose.material3.LocalContentColor.current.copy(alpha = alpha),
                textDecoration = if (struck) TextDecoration.LineThrough else null,
                maxLines = 1,
            )
            if (trailIcon != null) Icon(trailIcon, null, Modifier.size(14.dp), tint = androidx.compose.material3.LocalContentColor.current.copy(alpha = alpha))
        }
    }
    val contentColor = if (tone == LabelTone.Quiet) scheme.onSurfaceVariant else accent
    if (onClick != null) {
        Surface(onClick, modifier, shape = RoundedCornerShape(50), color = fill, contentColor = contentColor, content = content)
    } else {
        Surface(modifier, shape = RoundedCornerShape(50), color = fill, contentColor = contentColor, content = content)
    }
}
