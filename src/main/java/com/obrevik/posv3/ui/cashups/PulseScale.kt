/*
 * Applies a shared pulse animation's value as this row's layer scale, but only while the shared
 * pulsing state names its cashup id.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.obrevik.pos.core.CashupListRow

private class PulseScale(
    private val row: CashupListRow,
    private val pulse: Animatable<Float, AnimationVector1D>,
    private val pulsing: MutableState<Long?>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // When the ids differ, this call sets neither scale.
        if (pulsing.value == row.cashupId) {
            // Equal X and Y values keep the row's proportions while pulsing.
            layer.scaleX = pulse.value
            layer.scaleY = pulse.value
        }
    }
}
