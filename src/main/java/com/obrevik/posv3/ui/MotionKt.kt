/*
 * Compose motion helpers built on the Motion constants: a check of the system animator duration
 * scale, a press-scale modifier driven by an interaction source, and a two-step pulse for a Float
 * Animatable. The modifier runs its animation in a LaunchedEffect, while the pulse suspends and so
 * must be called from a coroutine the caller owns.
 */
@file:JvmName("MotionKt")

package com.obrevik.posv3.ui

import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext

// ── Helpers ───────────────────────────────────────────────────────────────────

/** True when the user enabled "Remove animations" (animator duration scale of 0). */
@Composable fun rememberReduceMotion(): Boolean {
    // remember has no keys, so the setting is read once when this enters composition, and a change
    // made while the screen stays shown is not seen.
    val ctx = LocalContext.current
    return remember {
        // The default of 1f means that when the setting is absent, animations count as on.
        Settings.Global.getFloat(
            ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
        ) == 0f
    }
}

/** Press-scale: snap to 0.97 on press (100ms), settle to 1.0 on release (160ms). */
fun Modifier.pressScale(source: MutableInteractionSource): Modifier = composed {
    // Each change of pressed restarts the LaunchedEffect and cancels the running animation, so a
    // release partway through the press animates back from the current scale.
    val pressed by source.collectIsPressedAsState()
    // One Animatable per modified element, starting at the resting scale of 1f.
    val s = remember { Animatable(1f) }
    LaunchedEffect(pressed) {
        s.animateTo(
            if (pressed) 0.97f else 1f,
            tween(if (pressed) Motion.PRESS else Motion.RELEASE, easing = Motion.EaseOut)
        )
    }
    // The value is read inside the layer block, so scale changes update the layer without
    // recomposing.
    graphicsLayer { scaleX = s.value; scaleY = s.value }
}

/** One-shot pulse 1.0 → 1.04 → 1.0 (150ms each, in-out). */
suspend fun Animatable<Float, *>.pulse() {
    // The second step starts only after this one finishes, so the pulse lasts two MICRO spans (300
    // ms).
    animateTo(1.04f, tween(Motion.MICRO, easing = Motion.EaseInOut))
    animateTo(1f, tween(Motion.MICRO, easing = Motion.EaseInOut))
}
