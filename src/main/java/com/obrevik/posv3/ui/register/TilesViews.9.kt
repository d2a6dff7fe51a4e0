package com.obrevik.posv3.ui.register

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/** Stacks [top], [lines] and [bottom] in one column of the full width. [bottom] may use at most the
 *  height left after [top] and [minLines]; [lines] gets exactly the height that remains between them. */
@Composable
fun SaleColumn(
    minLines: Dp,
    top: @Composable () -> Unit,
    lines: @Composable () -> Unit,
    bottom: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt only when minLines changes.
    val policy = remember(minLines) {
        object : MultiContentMeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<List<Measurable>>,
                constraints: Constraints,
            ): MeasureResult {
                val topMeasurables = measurables[0]
                val linesMeasurables = measurables[1]
                val bottomMeasurables = measurables[2]
                val width = constraints.maxWidth
                // Unbounded height becomes 0, so bottom is capped at 0, lines get 0 height and the
                // column reports 0 height.
                val maxHeight = if (constraints.hasBoundedHeight) constraints.maxHeight else 0

                val topPlaceables = topMeasurables.map {
                    // Top has no height cap, so it can push lines to 0 and bottom past the
                    // column's height.
                    it.measure(Constraints(minWidth = width, maxWidth = width))
                }
                val topHeight = topPlaceables.sumOf { it.height }

                val minLinesPx = minLines.roundToPx()
                val remaining = maxHeight - topHeight
                // With 800px height, 100px top and a 200px minimum, bottom may take at most 500px;
                // never negative.
                val maxBottom = (remaining - minLinesPx).coerceAtLeast(0)
                val bottomPlaceables = bottomMeasurables.map {
                    it.measure(Constraints(minWidth = width, maxWidth = width, maxHeight = maxBottom))
                }
                val bottomHeight = bottomPlaceables.sumOf { it.height }

                val linesHeight = (remaining - bottomHeight).coerceAtLeast(0)
                val linesPlaceables = linesMeasurables.map {
                    it.measure(Constraints.fixed(width, linesHeight))
                }

                return layout(width, maxHeight) {
                    var y = 0
                    topPlaceables.forEach { p -> p.place(0, y); y += p.height }
                    val linesTop = y
                    // Every lines child starts at the same y, so they overlap.
                    linesPlaceables.forEach { p -> p.place(0, linesTop) }
                    y += linesHeight
                    bottomPlaceables.forEach { p -> p.place(0, y); y += p.height }
                }
            }
        }
    }
    Layout(
        contents = listOf(top, lines, bottom),
        modifier = modifier,
        measurePolicy = policy,
    )
}
