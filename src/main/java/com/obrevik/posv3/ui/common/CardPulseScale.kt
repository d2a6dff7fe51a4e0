/*
 * Graphics-layer block that scales a card by the current pulse value, but only while the pulsing
 * state holds this card's id.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class CardPulseScale(
    private val id: Long,
    private val pulse: Animatable<Float, AnimationVector1D>,
    private val pulsing: MutableState<Long?>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Other cards leave scale unset, so one shared Animatable drives just one card.
        if (pulsing.value == id) {
            graphicsLayer.scaleX = pulse.value
            graphicsLayer.scaleY = pulse.value
        }
    }
}
