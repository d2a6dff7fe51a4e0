package com.obrevik.posv3.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.HomeDay
import com.obrevik.pos.core.HomeWave
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.Motion
import kotlin.math.roundToInt

/**
 * The week "wave" line chart: the area and line are parsed from the wave's SVG paths
 * (700 units wide, y in percent of the plot), with a dot per wave point and an optional
 * value label above it. Tapping a day column highlights it and shows that day's tip in
 * a bubble above its point; tapping the same column again hides it.
 */

// Height of the plot area and the room kept above the plot for dots and labels.
private val PlotHeight = 132.dp
private val CapRoom = 22.dp

@Composable
fun WeekChart(panel: String, days: List<HomeDay>, wave: HomeWave, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    val brand = LocalBrand.current
    val primary = colors.primary
    // Parsing is keyed on the path string, so it reruns only when the wave's path text changes.
    val linePoints = remember(wave.line) { SvgPath.parse(wave.line) }
    val areaPoints = remember(wave.area) { SvgPath.parse(wave.area) }

    val measurer = rememberTextMeasurer()
    val tipStyle = MaterialTheme.typography.labelSmall.copy(
        color = colors.onSurface,
        fontWeight = FontWeight.SemiBold
    )

    // Which day the tip is open on; null when none. Reset whenever the days change.
    val picked = remember(days) { mutableStateOf<Int?>(null) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("HomeWeek_$panel"),
    ) {
        // Canvas, tap row and tip overlay share this box and the same height, so their coordinates
        // agree.
        Box(modifier = Modifier.fillMaxWidth().height(PlotHeight)) {
            Canvas(modifier = Modifier.fillMaxWidth().height(PlotHeight)) {
                val capPx = CapRoom.toPx()
                // The plot sits below the cap room, and wave y percent maps into this band. With
                // 132 dp and 22 dp cap room the band is 110 dp, so y = 50 lands at 22 + 55 = 77
                // dp.
                val plotH = size.height - capPx
                // Wave x values span 700 units, so x = 350 falls at the canvas middle whatever its
                // width.
                val scaleX = size.width / 700f
                // Column width splits the canvas evenly, matching the weighted tap boxes below, so
                // the tint lines up with the tapped column. coerceAtLeast(1) avoids dividing by
                // zero when days is empty. For example, 7 days on a 700 px canvas gives 100 px
                // columns.
                val colW = size.width / days.size.coerceAtLeast(1)

                // The selected day's column, tinted full-height with 2 dp inset each side
                // and 8 dp corners. Drawn first, behind the area + line + dots.
                picked.value?.let { hi ->
                    drawRoundRect(
                        color = colors.surfaceContainerHighest,
                        topLeft = Offset(hi * colW + 2.dp.toPx(), 0f),
                        size = androidx.compose.ui.geometry.Size(colW - 4.dp.toPx(), size.height),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(8.dp.toPx()),
                    )
                }

                // Area: primary 0.26 -> 0.0 alpha gradient below the line.
                val area = SvgPath.toPath(areaPoints, { x -> x * scaleX }, { y -> capPx + y / 100f * plotH })
                // The gradient runs from the plot top (below the cap room) to the canvas bottom,
                // so the fade covers only the plot band.
                drawPath(
                    path = area,
                    brush = Brush.verticalGradient(
                        colors = listOf(primary.copy(alpha = 0.26f), primary.copy(alpha = 0f)),
                        startY = capPx,
                        endY = size.height,
                    ),
                )

                // Line: primary, Round cap/join, 2.5dp.
                val line = SvgPath.toPath(linePoints, { x -> x * scaleX }, { y -> capPx + y / 100f * plotH })
                drawPath(
                    path = line,
                    color = primary,
                    style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
                )

                // Dots: radius 4 (today radius 5) at each wave point that has a matching
                // day, over a slightly larger surface-container-low ring.
                wave.points.forEachIndexed { i, p ->
                    val day = days.getOrNull(i) ?: return@forEachIndexed
                    val cx = p.x.toFloat() * scaleX
                    val cy = capPx + p.y.toFloat() / 100f * plotH
                    val dotRadius = (if (day.today) 5 else 4).dp.toPx()
                    val center = Offset(cx, cy)
                    // The ring is drawn before the dot so the dot sits inside a 1.5 dp border that
                    // separates it from the line.
                    drawCircle(
                        color = colors.surfaceContainerLow,
                        radius = dotRadius + 1.5.dp.toPx(),
                        center = center,
                    )
                    drawCircle(color = primary, radius = dotRadius, center = center)
                    // Value label for labelled days with a non-empty compact string:
                    // centered on the dot, clamped to the canvas, 4 dp above the dot.
                    if (day.labelled && day.compact.isNotEmpty()) {
                        val measured = measurer.measure(text = day.compact, style = tipStyle)
                        val tw = measured.size.width.toFloat()
                        // The upper bound is floored at 0 because coerceIn throws when max < min,
                        // which happens when the label is wider than the canvas.
                        val tx = (center.x - tw / 2f)
                            .coerceIn(0f, (size.width - tw).coerceAtLeast(0f))
                        // Labels on high points would otherwise start above the canvas top.
                        val ty = (center.y - dotRadius - 4.dp.toPx() - measured.size.height)
                            .coerceAtLeast(0f)
                        drawText(textLayoutResult = measured, topLeft = Offset(tx, ty))
                    }
                }
            }

            // Full-height tap targets, one per day column; a tap toggles the tip for that day.
            Row(modifier = Modifier.fillMaxWidth().height(PlotHeight)) {
                days.forEachIndexed { i, day ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .selectable(
                                selected = picked.value == i,
                                interactionSource = null,
                                indication = null,
                                role = Role.Button,
                                onClick = { picked.value = if (picked.value == i) null else i },
                            )
                            .semantics { contentDescription = day.tip }
                            .testTag("HomeDay_${panel}_$i"),
                    )
                }
            }

            TipOverlay(picked = picked.value, days = days, wave = wave, tag = "HomeTip_$panel")
        }

        // Day row: weekday name and day number under each column; today in bold.
        Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
            days.forEach { day ->
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        day.weekdayName,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (day.today) colors.onSurface else brand.soft,
                        fontWeight = if (day.today) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                    Text(
                        day.day.toString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = brand.muted,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * The tap tooltip for the picked day, faded in and out with Motion.enter(150)/exit(150).
 */
@Composable
private fun TipOverlay(picked: Int?, days: List<HomeDay>, wave: HomeWave, tag: String) {
    // Floored at 1 so the bubble's column math never divides by zero.
    val n = days.size.coerceAtLeast(1)
    // Keep the last-picked index through the exit fade so the bubble keeps its content.
    val lastIndex = remember { mutableStateOf(0) }
    // Updated only while a day is picked. On unpick the old index stays, so the bubble keeps its
    // text and position while fading out.
    if (picked != null) lastIndex.value = picked
    AnimatedVisibility(
        visible = picked != null,
        enter = fadeIn(animationSpec = Motion.enter(150)),
        exit = fadeOut(animationSpec = Motion.exit(150)),
    ) {
        val i = lastIndex.value
        val tip = days.getOrNull(i)?.tip.orEmpty()
        // A day with no matching wave point puts the bubble at mid-plot.
        val pointY = wave.points.getOrNull(i)?.y?.toFloat() ?: 50f
        TipBubble(tip = tip, index = i, count = n, pointY = pointY, tag = tag)
    }
}

@Composable
private fun TipBubble(tip: String, index: Int, count: Int, pointY: Float, tag: String) {
    // Centers the bubble on the picked column and places it 10 dp above the day's point,
    // or 10 dp below when there is no room above, clamped into the plot.
    val policy = remember(pointY, index, count) {
        MeasurePolicy { measurables, constraints ->
            val bubble = measurables.first().measure(constraints.copy(minWidth = 0, minHeight = 0))
            val width = constraints.maxWidth
            val height = constraints.maxHeight
            val capPx = CapRoom.toPx()
            // This uses the same percent-to-pixel mapping as the canvas, so the bubble aligns with
            // the dot.
            val pointPx = capPx + pointY / 100f * (height - capPx)
            // Centers the bubble on its column. For example, index 2 of 7 on 700 px gives center
            // 250, so a 100 px bubble starts at x = 200. The upper bound is floored at 0 so
            // coerceIn cannot throw on a bubble wider than the plot.
            val x = ((index + 0.5f) / count * width - bubble.width / 2f).roundToInt()
                .coerceIn(0, (width - bubble.width).coerceAtLeast(0))
            val above = pointPx - 10.dp.toPx() - bubble.height
            // The bubble flips below the point only when placing it above would cross the top
            // edge.
            val y = (if (above >= 0f) above else pointPx + 10.dp.toPx()).roundToInt()
                .coerceIn(0, (height - bubble.height).coerceAtLeast(0))
            // The layout takes the whole plot size, so placement coordinates match the canvas.
            layout(width, height) {
                bubble.place(x, y)
            }
        }
    }
    // Inverse-surface bubble with inverse-on-surface text.
    Layout(
        content = {
            Surface(
                modifier = Modifier.widthIn(max = 280.dp).testTag(tag),
                shape = MaterialTheme.shapes.extraSmall,
                color = MaterialTheme.colorScheme.inverseSurface,
                contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            ) {
                Text(
                    tip,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(PlotHeight),
        measurePolicy = policy,
    )
}
