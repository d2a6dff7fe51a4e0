package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.pulse
import com.obrevik.posv3.ui.rememberReduceMotion

/**
 * Circular badge showing the active hold label. It fades and scales in when held becomes non-null
 * and back out when it returns to null.
 */
@Composable
private fun HeldBadge(held: String?, modifier: Modifier) {
    val reduceMotion = rememberReduceMotion()
    // Seeded with the initial value so the label is set before the effect first runs.
    var last by remember { mutableStateOf(held) }
    // The pulse fires only when the active hold changes, not on first show.
    val scale = remember { Animatable(1f) }
    var before by remember { mutableStateOf(held) }
    LaunchedEffect(held) {
        if (held != null) last = held
        // A hold appearing from null gets only the enter animation, not the pulse. Reduce-motion
        // suppresses the pulse but not the visibility transitions.
        if (held != null && before != null && held != before && !reduceMotion) {
            pulse(scale)
        }
        // Recorded after the check so the next change is compared against this value.
        before = held
    }
    AnimatedVisibility(
        visible = held != null,
        modifier = modifier,
        enter = fadeIn(Motion.enter(150)) +
            scaleIn(Motion.enter(200), initialScale = 0.6f),
        exit = fadeOut(Motion.exit(150)) + scaleOut(Motion.exit(150), targetScale = 0.6f),
    ) {
        Surface(
            modifier = Modifier
                .heightIn(min = 26.dp)
                .widthIn(min = 26.dp)
                .graphicsLayer {
                    // Reading scale inside the layer block means each pulse frame redraws this
                    // layer without recomposing it.
                    scaleX = scale.value
                    scaleY = scale.value
                },
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            shadowElevation = 2.dp,
        ) {
            Box(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                // During the exit fade, hold the last non-null string for stable content.
                Text(held ?: last ?: "", fontWeight = FontWeight.Bold, maxLines = 1,
                    style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
