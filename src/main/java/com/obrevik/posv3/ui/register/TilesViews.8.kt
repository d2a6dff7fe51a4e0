package com.obrevik.posv3.ui.register

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words

/**
 * Placeholder grid for tiles that are still loading. tablet picks the larger sizes, and reduce
 * turns off the pulse.
 */
@Composable
private fun TilesSkeleton(tablet: Boolean, reduce: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // A single transition drives every cell, so all twelve placeholders pulse in step.
    val transition = rememberInfiniteTransition(label = "skeleton")
    // With reduce set, both ends of the animation are 1f, so alpha stays fully opaque and nothing
    // pulses. Otherwise alpha runs 1 to 0.6 over 900 ms and back again, a 1.8 s cycle.
    val pulse by transition.animateFloat(
        initialValue = 1f,
        targetValue = if (reduce) 1f else 0.6f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "breath",
    )
    val gap = tileGap(tablet)
    // One neutral label stands in for all skeleton cells.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(tileMin(tablet)),
        modifier = Modifier
            .fillMaxSize()
            .testTag("TilesSkeleton")
            .semantics { contentDescription = Words.t("tiles_loading") },
        contentPadding = PaddingValues(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // The cell count is fixed at 12. The number of rows depends on how many Adaptive columns
        // fit the width.
        items(12) {
            // Reading pulse inside the graphicsLayer block defers the state read to the layer, so
            // each animation frame updates alpha without recomposing the cell contents.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = pulse },
                shape = MaterialTheme.shapes.medium,
                color = scheme.surfaceContainerLow,
            ) {
                Column(Modifier.padding(8.dp)) {
                    // Image block
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(if (tablet) 64.dp else 52.dp)
                            .clip(MaterialTheme.shapes.small)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(10.dp))
                    // Title lines
                    Box(
                        Modifier
                            .fillMaxWidth(0.85f)
                            .height(12.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(8.dp))
                    // The bar widths of 85%, 55% and 40% are fractions of the cell's inner width,
                    // so they scale with the column.
                    Box(
                        Modifier
                            .fillMaxWidth(0.55f)
                            .height(12.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHighest),
                    )
                    Spacer(Modifier.height(10.dp))
                    // This bar uses surfaceContainerHigh, a different tone from the bars above.
                    Box(
                        Modifier
                            .fillMaxWidth(0.4f)
                            .height(10.dp)
                            .clip(CircleShape)
                            .background(scheme.surfaceContainerHigh),
                    )
                    Spacer(Modifier.height(6.dp))
                }
            }
        }
    }
}
