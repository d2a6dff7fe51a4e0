/*
 * Emits one lazy-list item per cashup row, giving each a staggered placement animation and a
 * shared pulsing alpha, then renders it as a table row on tablets or a card otherwise; both
 * layouts get the same selection, corrects data and callbacks.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.CashupListRow
import com.obrevik.pos.core.CashupsScreen
import com.obrevik.posv3.ui.Motion

internal fun LazyListScope.cashupRows(
    items: List<CashupListRow>,
    pulse: Animatable<Float, AnimationVector1D>,
    tablet: Boolean,
    columns: CashupColumns,
    screen: CashupsScreen,
    model: CashupsModel,
    onSlip: (CashupListRow) -> Unit,
    onEdit: (CashupListRow) -> Unit,
    pulsingState: MutableState<Boolean>,
) {
    // The appear delay is the index times 30 ms, so index 4 waits 120 ms and every index from 10
    // on waits 300 ms.
    itemsIndexed(items) { index, row ->
        // Rows fade in with a stagger capped at the tenth row.
        val animated = Modifier.animateItem(
            tween(220, index.coerceAtMost(10) * 30, Motion.easeOut),
            tween(220, 0, Motion.easeOut),
            tween(160, 0, Motion.easeExit),
        )
        // The lambda reads both states inside the graphics layer, so alpha follows the pulse
        // without recomposing the row.
        val motion: GraphicsLayerScope.() -> Unit = remember(row, pulse) {
            {
                // Alpha tracks the pulse only while pulsing is on; otherwise the row stays fully
                // opaque.
                alpha = if (pulsingState.value) pulse.value else 1.0f
            }
        }
        val modifier = animated.graphicsLayer(motion)
        if (tablet) {
            TableRow(row, columns, screen.corrects, model.selection, modifier, onSlip, onEdit)
        } else {
            // Only cards get the 8 dp bottom gap.
            CardRow(row, model.selection, screen.corrects, modifier.padding(bottom = 8.dp), onSlip, onEdit)
        }
    }
}
