/*
 * Renders one staggered-grid tile inside an animated box and wires its card so a tap opens either
 * a report or a reading through the model.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.obrevik.posv3.ui.Motion

@Composable
internal fun LazyStaggeredGridItemScope.TileItem(i: Int, items: List<DrawnTile>, model: ReportsModel) {
    // The list is indexed directly, so i must be a valid position in items.
    val tile = items[i]
    Box(
        modifier = Modifier.animateItem(
            // Fade-in is staggered by index, capped at the tenth tile.
            fadeInSpec = tween(220, delayMillis = i.coerceAtMost(10) * 30, easing = Motion.easeOut),
            placementSpec = tween(220, easing = Motion.easeOut),
            fadeOutSpec = tween(160, easing = Motion.easeExit),
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Both callbacks are remembered per model, so recomposition reuses them until the model
        // changes.
        TileCard(
            tile,
            remember(model) { OpenTileReport(model) },
            remember(model) { OpenReadingTile(model) },
        )
    }
}
