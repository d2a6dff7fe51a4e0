package com.obrevik.posv3.ui.register

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.ranges.coerceAtLeast

/**
 * Puts the header above the list. The list gets the height of [viewport] left after
 * the header, but at least [least] (or [viewport] if that is smaller); with an
 * unbounded viewport it gets [least].
 */
internal class HeaderOverListMeasurePolicy(
    private val viewport: Int,
    private val least: Int
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val width = constraints.maxWidth
        // The header takes the full width; children must be exactly header then list.
        val header = measurables[0].measure(Constraints(minWidth = width, maxWidth = width))
        // E.g. viewport 800, least 300: header 200 gives 600, header 700 gives 300; viewport 250
        // caps the floor at 250.
        val room = if (viewport == Int.MAX_VALUE) least
        else maxOf(viewport - header.height, minOf(viewport, least))
        val list = measurables[1].measure(
            Constraints.fixed(width, room.coerceAtLeast(0))
        )
        // The height is header plus list, not clamped to constraints.maxHeight.
        return layout(width, header.height + list.height) {
            header.place(0, 0)
            list.place(0, header.height)
        }
    }
}
