/*
 * Pairs a plain offset with an animatable offset; both stay null until first assigned.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.unit.IntOffset

private class Placed {
    var at: IntOffset? = null
    var shown: Animatable<IntOffset, AnimationVector2D>? = null
}
