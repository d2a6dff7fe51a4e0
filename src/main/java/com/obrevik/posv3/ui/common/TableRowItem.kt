package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion

/**
 * One model row of the table list, rendered inside a LazyItemScope ([invoke] below): the tick cell, the columns, the per-row actions and a divider.
 * Rows are tagged `Row<key>` and their checkboxes `Tick<key>`.
 *
 * @property items the row models.
 * @property keyOf the stable row key.
 * @property selection the ticked keys.
 * @property pulse the shared pulse animation.
 * @property pulsing which key the pulse targets.
 * @property ticks whether the tick column and selection gestures exist.
 * @property onOpen the open handler, given the model.
 * @property rowTitle the screen-reader title, given the model.
 * @property brand the resolved brand tokens.
 * @property columns the column spec, rendered in order between the tick and actions cells.
 * @property actions the per-row actions; empty drops the actions cell.
 * @property wide whether the layout is wide; otherwise [TableColumn.wideOnly] columns are dropped.
 */
class TableRowItem(
    private val items: List<Any>,
    private val keyOf: (Any) -> Long,
    private val selection: ListSelection,
    private val pulse: Animatable<Float, AnimationVector1D>,
    private val pulsing: MutableState<Long?>,
    private val ticks: Boolean,
    private val onOpen: (Any) -> Unit,
    private val rowTitle: (Any) -> String,
    private val brand: Brand,
    private val columns: List<TableColumn<Any>>,
    private val actions: List<RowAction<Any>>,
    private val wide: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Keys must be unique: two rows sharing one key share their tick state, pulse and test
        // tags.
        val key = keyOf(item)
        val ticked = key in selection.ticked
        // Entry stagger is capped at ten rows.
        val motion = Modifier
            .animateItem(
                fadeInSpec = tween(220, delayMillis = (index.coerceAtMost(10) * 30), Motion.easeOut),
                placementSpec = tween(220, delayMillis = 0, Motion.easeOut),
                fadeOutSpec = tween(160, delayMillis = 0, Motion.easeExit),
            )
            // Pulse layer, applied only while this row owns the pulse; remembered per (key, pulse).
            .graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(key, pulse) {
                    {
                        // pulsing and pulse are read inside the layer block rather than during
                        // composition, so pulse frames only redo this layer. Rows that do not own
                        // the pulse keep the default scale of 1.
                        if (pulsing.value == key) {
                            scaleX = pulse.value
                            scaleY = pulse.value
                        }
                    }
                }
            )
        // The motion sits on the whole Column so the divider fades and scales with its row. The
        // fade-in delay is min(index, 10) × 30 ms: index 3 waits 90 ms, and every index from 10 up
        // waits 300 ms.
        Column(
            modifier = motion,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Order matters: background and the click handler come before padding, so the tint and
            // the touch target span the full row width including the 8 dp inset.
            val row = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(if (ticked) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                // Selection gestures only exist alongside the tick column: long-press and tap toggle the row, double-tap opens it.
                // Without the tick column a tap opens the row.
                .then(
                    if (ticks)
                        Modifier.combinedClickable(
                            onLongClick = remember(selection, key) { { selection.toggle(key) } },
                            onDoubleClick = remember(onOpen, item) { { onOpen(item) } },
                            onClick = remember(selection, key) { { selection.toggle(key) } },
                        )
                    else Modifier.combinedClickable(onClick = remember(onOpen, item) { { onOpen(item) } })
                )
                .padding(horizontal = 8.dp)
                .testTag("Row$key")
                // Screen readers name every row by its title.
                .semantics {
                    contentDescription = rowTitle(item)
                }
            Row(
                modifier = row,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (ticks) {
                    // The 44 dp cell holds the checkbox. Without ticks, an 8 dp spacer keeps the
                    // first column off the edge.
                    Box(modifier = Modifier.width(44.dp), contentAlignment = Alignment.Center) {
                        Checkbox(
                            checked = ticked,
                            onCheckedChange = remember(selection, key) { { selection.toggle(key) } },
                            modifier = Modifier.testTag("Tick$key")
                        )
                    }
                } else {
                    Spacer(Modifier.width(8.dp))
                }
                columns.forEach { col ->
                    // Narrow rows drop wide-only columns.
                    if (!wide && col.wideOnly) return@forEach
                    // Fixed-width columns keep their width; the rest share the remaining space.
                    val colMod = col.width?.let { Modifier.width(it) } ?: Modifier.weight(1f)
                    // alert is evaluated once per cell and only switches the text colour to the
                    // theme's error colour.
                    val alert = col.alert(item)
                    val cellLine: @Composable (Modifier) -> Unit = { mod: Modifier ->
                        Text(
                            text = col.text(item),
                            // The column's flags set the cell: alert wins over muted, muted over accent.
                            color = when {
                                alert -> MaterialTheme.colorScheme.error
                                col.muted -> brand.muted
                                col.accent -> brand.brand
                                else -> brand.ink
                            },
                            fontWeight = if (col.strong) FontWeight.SemiBold else null,
                            // End columns line up with their head and footer cells.
                            textAlign = if (col.end) TextAlign.End else TextAlign.Start,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = mod,
                        )
                    }
                    val under = col.under
                    // With under-content, the cell becomes a stack: the one-line text on top, then
                    // under(item), 2 dp apart, with 4 dp vertical padding. Without it, the text
                    // takes the column modifier directly.
                    if (under != null) Column(
                        modifier = colMod.padding(horizontal = 4.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        cellLine(Modifier.fillMaxWidth())
                        under(item)
                    } else cellLine(colMod.padding(horizontal = 4.dp))
                }
                // The actions cell only exists when there are actions; each action's tooltip names it.
                if (actions.isNotEmpty()) {
                    // The width comes from the action count alone, so with the same actions list
                    // every row's actions cell lines up.
                    Row(
                        modifier = Modifier.width(actionsWidth(actions.size)),
                        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
                        verticalAlignment = Alignment.Top
                    ) {
                        actions.forEach { action ->
                            val rowName = rowTitle(item)
                            // One label serves as both the tooltip text and the icon's content
                            // description. For example, an action named "Delete" on a row titled
                            // "T5" reads "Delete: T5".
                            val actionLabel = "${action.name}: $rowName"
                            TooltipBox(
                                positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
                                tooltip = { PlainTooltip { Text(actionLabel) } },
                                state = rememberTooltipState()
                            ) {
                                // Row actions carry no colour of their own, so icons take brand.ink.
                                val iconColor = remember(brand) { { brand.ink } }
                                IconButton(onClick = remember(action, item) { { action.onClick(item) } }) {
                                    Icon(imageVector = action.icon, contentDescription = actionLabel, tint = iconColor())
                                }
                            }
                        }
                    }
                }
            }
            // The divider uses brand.line at 60% opacity.
            HorizontalDivider(color = brand.line.copy(0.6f))
        }
    }
}
