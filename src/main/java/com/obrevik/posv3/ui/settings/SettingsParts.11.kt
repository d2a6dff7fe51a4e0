package com.obrevik.posv3.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion

// Fades the modifier in once, staggering the start by index (capped at 10 steps);
// with reduced motion it starts fully shown.
@Composable
private fun Modifier.animateEnter(index: Int): Modifier {
    val reduce = rememberReduceMotion()
    // Read only on first composition; at 1f the animation below has nothing to change.
    val shown = remember { Animatable(if (reduce) 1f else 0f) }
    LaunchedEffect(Unit) {
        // Index 4 waits 120 ms; any index from 10 up waits 300 ms.
        shown.animateTo(1f, tween(220, delayMillis = index.coerceAtMost(10) * 30, easing = Motion.easeOut))
    }
    return alpha(shown.value)
}
