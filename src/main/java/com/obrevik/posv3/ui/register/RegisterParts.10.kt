package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

@Composable
fun HeaderOverList(
    modifier: Modifier = Modifier,
    minList: Dp,
    header: @Composable ColumnScope.() -> Unit,
    list: @Composable () -> Unit,
) {
    val scrollState = rememberScrollState()
    // Scrolls the header away first when the nested list is scrolled towards its end.
    val collapse = remember(scrollState) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val delta = available.y
                // Downward drags are left to the list first, so it returns to its own top before
                // the header can be scrolled back into view.
                if (delta >= 0f) return Offset.Zero
                // The outer scroll runs opposite to the gesture offset, and it consumes only up to
                // its remaining range, so the amount taken is negated back.
                val consumed = -scrollState.dispatchRawDelta(-delta)
                return Offset(0f, consumed)
            }
        }
    }
    BoxWithConstraints(modifier) {
        // Inside verticalScroll the layout sees unbounded height, so the viewport height is read
        // here.
        val totalHeight = constraints.maxHeight
        val minListHeightPx = LocalDensity.current.roundToPx(minList)
        val measurePolicy = remember(totalHeight, minListHeightPx) {
            MeasurePolicy { measurables, constraints ->
                val headerPlaceable = measurables[0].measure(
                    constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity)
                )
                // With a 800px viewport: a 300px header leaves the list 500px; a 700px header
                // clamps a 200px minimum list, giving 900px total.
                val listHeight = maxOf(totalHeight - headerPlaceable.height, minListHeightPx)
                val listPlaceable = measurables[1].measure(
                    constraints.copy(minHeight = listHeight, maxHeight = listHeight)
                )
                // Height past the viewport becomes the outer scroll range.
                layout(constraints.maxWidth, headerPlaceable.height + listPlaceable.height) {
                    headerPlaceable.placeRelative(0, 0)
                    listPlaceable.placeRelative(0, headerPlaceable.height)
                }
            }
        }
        Layout(
            content = {
                // The header keeps its intrinsic height; the list fills the space left
                // below it but never collapses past [minListHeightPx], at which point
                // the header scrolls away instead.
                Column { header() }
                Box { list() }
            },
            modifier = Modifier.fillMaxWidth().nestedScroll(collapse).verticalScroll(scrollState),
            measurePolicy = measurePolicy,
        )
    }
}
