package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import kotlin.math.roundToInt

@Composable
internal fun LabelRow(label: String, value: String, modifier: Modifier = Modifier, strong: Boolean = false, color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified, big: Boolean = false) {
    val brand = LocalBrand.current
    // Unspecified means the brand ink colour.
    val textColor = if (color == androidx.compose.ui.graphics.Color.Unspecified) brand.ink else color
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // In big mode both texts align by baseline so the smaller label lines up with the larger
        // value.
        if (big) {
            Text(label, modifier = Modifier.weight(1f).alignByBaseline(), color = textColor, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(value, modifier = Modifier.alignByBaseline(), color = textColor, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        } else {
            Text(label, modifier = Modifier.weight(1f), color = if (strong) textColor else brand.soft, style = if (strong) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium, fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal)
            Text(value, color = textColor, style = if (strong) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium, fontWeight = if (strong) FontWeight.Bold else FontWeight.Medium, textAlign = TextAlign.End)
        }
    }
}

// Shrinks the content by the part of the soft keyboard that reaches above this node's
// bottom edge, adding that amount back as empty space below it. The distance from the
// node's bottom to the root's bottom is recorded on every layout pass.
@Composable
internal fun Modifier.keyboardRoom(): Modifier {
    val ime = androidx.compose.foundation.layout.WindowInsets.ime
    val keyboardHeight = remember { mutableIntStateOf(0) }
    // Distance from this node's bottom to the root's bottom, never negative. It is read during the
    // next measure, so it reflects the previous layout.
    val reportPosition = remember { { c: LayoutCoordinates -> keyboardHeight.intValue = (c.findRootCoordinates().size.height - c.localToRoot(Offset(0f, c.size.height.toFloat())).y).roundToInt().coerceAtLeast(0) } }
    val measurePolicy = remember<MeasureScope.(Measurable, Constraints) -> MeasureResult>(ime) {
        { measurable: Measurable, constraints: Constraints ->
            val keyboardUp = ime.getBottom(this)
            // Only the part of the keyboard that rises above this node counts: a 800 px keyboard
            // with the node's bottom 300 px above the root's bottom overlaps by 500 px.
            val keyboardH = (keyboardUp - keyboardHeight.intValue).coerceAtLeast(0)
            // Unbounded height cannot be shrunk, and with no overlap the content is measured
            // unchanged.
            if (!constraints.hasBoundedHeight || keyboardH == 0) {
                val p = measurable.measure(constraints)
                layout(p.width, p.height) { p.place(0, 0) }
            } else {
                val available = (constraints.maxHeight - keyboardH).coerceAtLeast(0)
                // The min height is capped at the reduced max so the copied constraints never have
                // min above max.
                val minH = constraints.minHeight.coerceAtMost(available)
                val p = measurable.measure(constraints.copy(minHeight = minH, maxHeight = available))
                // The overlap is added back as empty space below the content, and the total stays
                // within the parent's original min and max.
                val height = (p.height + keyboardH).coerceAtLeast(constraints.minHeight).coerceAtMost(constraints.maxHeight)
                layout(p.width, height) { p.place(0, 0) }
            }
        }
    }
    return this.onGloballyPositioned(reportPosition).layout(measurePolicy)
}

// True while the soft keyboard is showing.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun keyboardUp(): Boolean = androidx.compose.foundation.layout.WindowInsets.isImeVisible
