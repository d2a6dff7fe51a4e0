package com.obrevik.posv3.ui.register

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import com.obrevik.pos.core.ReceiptBlock
import kotlin.math.max

internal class TableGridMeasurePolicy(
    private val count: Int,
    private val none: List<Boolean>,
    private val shares: List<Float>,
    private val centered: Boolean,
    private val places: List<Place>,
    private val rows: List<ReceiptBlock.Row>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val availWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else 536870911

        // Phase 1 — size each fixed column to its widest single-span cell.
        // Stretched columns are sized here too when the table is centered.
        val colWidths = IntArray(count)
        for (c in 0 until count) {
            // Stretched columns get their width from their share in phase 2, unless the table is
            // centered.
            if (shares[c] > 0f && !centered) continue
            val idxs = places.indices.filter { places[it].column == c && places[it].span == 1 }
            // Only single-span cells set a column's width, so a spanning cell never widens the
            // columns under it.
            colWidths[c] = idxs.maxOfOrNull {
                measurables[it].maxIntrinsicWidth(Int.MAX_VALUE)
            } ?: 0
        }
        var used = colWidths.sum()
        if (used > availWidth) {
            for (c in colWidths.indices) {
                // Scales every column by availWidth/used, using Long so the product cannot
                // overflow. Example: 300 and 500 in 400 become 150 and 250.
                colWidths[c] = (colWidths[c].toLong() * availWidth / used).toInt()
            }
            used = colWidths.sum()
        }

        // Phase 2 — share the leftover among the stretched columns.
        if (!centered) {
            val stretched = (0 until count).filter { !none[it] && shares[it] > 0f }
            val totalW = stretched.sumOf { shares[it].toDouble() }
            val leftover = max(0, availWidth - used)
            if (totalW > 0.0) {
                for (c in stretched) {
                    // Splits the leftover by share, e.g. leftover 300 with shares 1 and 2 gives
                    // 100 and 200. Truncation can leave a few pixels unused.
                    colWidths[c] = (leftover * shares[c] / totalW).toInt()
                }
            }
        }

        // Column x-offsets.
        val xs = IntArray(count + 1)
        for (c in 0 until count) xs[c + 1] = xs[c] + colWidths[c]

        // Phase 3 — lay the cells out at their column width (tight, so a
        // word-wrapped cell fills its column).
        val placeables = places.mapIndexed { i, place ->
            val w = xs[place.column + place.span] - xs[place.column]
            // The measurables must be in the same order as places, since both share index i.
            measurables[i].measure(
                Constraints(minWidth = w, maxWidth = w)
            )
        }

        // Row heights — the tallest cell in each row.
        val rowHeights = IntArray(rows.size)
        for (i in places.indices) {
            val r = places[i].row
            // Every place's row must be below rows.size, or this indexing throws.
            rowHeights[r] = max(rowHeights[r], placeables[i].height)
        }
        val ys = IntArray(rows.size + 1)
        for (r in rows.indices) ys[r + 1] = ys[r] + rowHeights[r]

        // Centered: keep the drawn width. Otherwise fill the frame within the constraints.
        return layout(
            if (centered) xs[count] else minOf(availWidth, max(xs[count], constraints.minWidth)),
            ys[rows.size],
        ) {
            for (i in places.indices) {
                placeables[i].place(xs[places[i].column], ys[places[i].row])
            }
        }
    }
}
