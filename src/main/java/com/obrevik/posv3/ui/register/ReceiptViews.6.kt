package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceiptBlock
import com.obrevik.pos.core.ReceiptCell
import com.obrevik.pos.core.ReceiptRule

private val Ink = Color.Black

// The table grid: one ruled cell per placed cell, positioned by the grid measure policy.
@Composable
private fun TableGrid(
    totalWidth: Int,
    columnWidths: List<Int>,
    rowHeights: List<Int>,
    hasHeader: Boolean,
    places: List<Place>,
    rules: List<ReceiptRule>,
    textSize: Float,
    modifier: Modifier
) {
    // The policy is rebuilt only when a layout input changes; textSize only affects the children,
    // so it is not a key.
    val measurePolicy = remember(totalWidth, columnWidths, rowHeights, hasHeader, places, rules) {
        TableGridMeasurePolicy(
            totalWidth, columnWidths, rowHeights, hasHeader, places, rules
        )
    }
    // Children are emitted in places order, so the policy receives measurables in that same order.
    Layout(
        content = {
            places.forEach { place -> RuledCell(place.cell, textSize) }
        },
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

// A table cell with optional rules along its top and bottom edges (thin 1dp, otherwise 2dp, dashed
// when DASHED), drawn across the full cell width. A ruled edge gets 2dp of extra vertical padding.
@Composable
private fun RuledCell(cell: ReceiptCell, textSize: Float) {
    val density = LocalDensity.current
    val above = cell.ruleAbove
    val below = cell.ruleBelow
    // The extra 2dp on a ruled edge matches the thickest rule, so text never overlaps it.
    val topGap = if (above == ReceiptRule.NONE) 3.dp else 5.dp
    val bottomGap = if (below == ReceiptRule.NONE) 3.dp else 5.dp

    Box(
        modifier = Modifier
            .drawBehind {
                // Draw above/below rules based on the specific rule type
                fun drawRule(rule: ReceiptRule, top: Boolean) {
                    if (rule == ReceiptRule.NONE) return
                    // Every rule other than THIN, including DASHED, is 2dp thick.
                    val thickness = with(density) { if (rule == ReceiptRule.THIN) 1.dp.toPx() else 2.dp.toPx() }
                    // Stroke is centered on y, so offsetting by half the thickness keeps the whole
                    // line inside the cell instead of clipping half of it at the edge.
                    val y = if (top) thickness / 2f else size.height - thickness / 2f
                    val effect = if (rule == ReceiptRule.DASHED)
                        // Dash and gap scale with thickness in pixels: a 2dp rule gets 6dp dashes
                        // with 4dp gaps, a 1dp rule 3dp and 2dp.
                        PathEffect.dashPathEffect(floatArrayOf(3f * thickness, 2f * thickness), 0f) else null
                    drawLine(
                        Ink, Offset(0f, y), Offset(size.width, y),
                        strokeWidth = thickness, pathEffect = effect
                    )
                }
                drawRule(above, top = true)
                drawRule(below, top = false)
            }
            .padding(start = 3.dp, end = 3.dp, top = topGap, bottom = bottomGap),
        contentAlignment = Alignment.TopStart
    ) {
        CellText(cell, textSize, Modifier.fillMaxWidth())
    }
}

// The barcode block: full width, centered horizontally, below a 10dp top gap.
@Composable
private fun BarcodeView(block: ReceiptBlock.Barcode) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        barcodeView(
            value = block.value,
            format = block.bcFormat,
            heightMm = block.heightMm,
            renderWidthPx = 1400,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
