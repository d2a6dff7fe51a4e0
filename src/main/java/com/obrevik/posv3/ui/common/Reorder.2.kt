package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.zIndex

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.rememberReduceMotion

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drag-to-reorder for a short list. The handle drives it for touch, alt+arrows move it for a
 * hardware keyboard, and each row glides to its new place via [reorderRow].
 */
@Composable
fun <K> rememberReorder(
    gap: Dp,
    keys: () -> List<K>,
    move: (Int, Int) -> Unit,
): Reorder<K> {
    val gapPx = with(LocalDensity.current) { gap.toPx() }
    val keysNow = androidx.compose.runtime.rememberUpdatedState(keys)
    val moveNow = androidx.compose.runtime.rememberUpdatedState(move)
    // The state is remembered once, so held and offset survive recomposition. The lambdas go
    // through updated state so it always reads and moves the caller's latest list.
    val state = remember { Reorder<K>(keys = { keysNow.value() }, move = { a, b -> moveNow.value(a, b) }) }
    // This is reassigned on every composition so a new density or gap takes effect without
    // recreating the state.
    state.gap = gapPx
    return state
}

/**
 * The order lives with the caller. This reads it through keys and changes it only through move, by
 * index.
 */
class Reorder<K>(
    private val keys: () -> List<K>,
    private val move: (Int, Int) -> Unit,
) {
    /** Set from the call site once it knows its spacing. */
    internal var gap = 0f

    /** What is being carried right now, and how far it has wandered from where it was lifted. */
    var held by mutableStateOf<K?>(null)
        private set
    var offset by mutableFloatStateOf(0f)
        private set

    private val heights = HashMap<K, Float>()

    /**
     * This is -1 when the key is no longer in the list.
     */
    fun place(key: K): Int = keys().indexOf(key)
    fun count(): Int = keys().size
    internal fun measured(key: K, height: Int) {
        // The gap is folded in here so a measured height already equals one slot of travel.
        // Heights measured before a gap change keep the old gap until the row is measured again.
        heights[key] = height.toFloat() + gap
    }

    internal fun start(key: K) {
        held = key
        offset = 0f
    }

    /** Returns true when the row crossed a neighbour, so the caller can tick haptically. */
    internal fun drag(dy: Float): Boolean {
        val k = held ?: return false
        offset += dy
        // Until the held row has been measured, the offset still follows the finger, but no swap
        // can happen.
        val height = heights[k] ?: return false
        // One slot is the held row's own height plus the gap, and rounding means a swap fires once
        // the row is past half a slot. With a 56px row and an 8px gap, a slot is 64px, so an
        // offset of 40 gives 0.625, which rounds to 1: one step down, and the offset drops to -24.
        val crossed = (offset / height).roundToInt()
        if (crossed == 0) return false
        // Only the slots the row can actually move count; at either end of the list nothing moves.
        val from = place(k)
        val moved = (from + crossed).coerceIn(0, (count() - 1).coerceAtLeast(0)) - from
        if (moved == 0) return false
        step(k, moved)
        // Hand back the slack so the row keeps tracking the finger.
        offset -= moved * height
        return true
    }

    internal fun end(scope: CoroutineScope, animate: Boolean) {
        held = null
        offset = 0f
    }

    /** Moves a row by [delta] slots, clamped to the list. Moves the order now; animation catches up. */
    fun step(key: K, delta: Int) {
        val from = place(key)
        // When the list is empty, the upper bound is raised to 0 so coerceIn never gets a max
        // below its min, which would throw.
        val to = (from + delta).coerceIn(0, (count() - 1).coerceAtLeast(0))
        if (to != from) move(from, to)
    }
}

/**
 * Keeps a row glued to its finger; every other row glides to its new place instead of
 * jumping.
 */
fun <K : Any> Modifier.reorderRow(reorder: Reorder<K>, key: K, reduce: Boolean): Modifier = composed {
    // This read only picks zIndex and glide. The translation reads the state inside graphicsLayer,
    // so each drag frame redraws the layer instead of recomposing.
    val held = reorder.held == key
    onSizeChanged { reorder.measured(key, it.height) }
        // Above the stack, or the held row falls underneath the ones it is passing.
        .zIndex(if (held) 1f else 0f)
        // The held row follows the finger; the others glide, unless motion is reduced.
        .glideToPlace(!held && !reduce)
        .graphicsLayer { translationY = if (reorder.held == key) reorder.offset else 0f }
}

fun Modifier.glideToPlace(glide: Boolean): Modifier = composed {
    val scope = rememberCoroutineScope()
    val animateNow = rememberUpdatedState(glide)
    val anchor = remember { Placed() }
    layout { measurable, constraints ->
        val child = measurable.measure(constraints)
        layout(child.width, child.height) {
            // Where the row sits in this parent right now, measured before any translation
            // the caller applies on top, so the row does not feed its own glide.
            val here = coordinates?.positionInParent()?.round()
            // Before coordinates exist, the row is placed untranslated.
            if (here == null) {
                child.place(0, 0)
                return@layout
            }
            // Created on the first placement at the current spot, so a row that appears does not
            // glide in from the origin.
            val glide = anchor.shown ?: Animatable(here, IntOffset.VectorConverter).also { anchor.shown = it }
            // The previous position is read before it is overwritten, so a glide starts only when
            // the layout position actually changed between passes.
            val shown = anchor.at
            anchor.at = here
            if (!animateNow.value) {
                // Snap so a later glide starts from the real position.
                if (glide.value != here || glide.isRunning) scope.launch { glide.snapTo(here) }
                child.place(0, 0)
                return@layout
            }
            // Place the child where it WAS, then glide it to where it is.
            if (shown != null && shown != here) scope.launch { glide.animateTo(here, Motion.enter(220)) }
            // This places the child at the animated position relative to its real one. If a row
            // moved from y=0 to y=64, the glide still reads 0, so the child is drawn at -64 and
            // rises back to 0 as the glide runs.
            child.place(glide.value - here)
        }
    }
}

/**
 * These are plain fields, not state, so writing them during placement never triggers
 * recomposition.
 */
private class Placed {
    var shown: Animatable<IntOffset, AnimationVector2D>? = null
    var at: IntOffset? = null
}

/**
 * The handle itself. Touch drags it; keyboard and screen-reader users get the same reorder
 * through the actions list and alt+arrows on the focused handle. Tapping it opens a menu on
 * a tablet and a bottom sheet on a phone.
 */
@Composable
fun <K : Any> ReorderHandle(
    reorder: Reorder<K>,
    key: K,
    name: String,
    modifier: Modifier = Modifier,
    tag: String? = null,
) {
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val reduce = rememberReduceMotion()
    val tablet = LocalTablet.current
    val open = remember { mutableStateOf(false) }
    val place = reorder.place(key)
    val canUp = place > 0
    // This is false for the last row and for a key missing from the list, since place is then -1.
    val canDown = place in 0..<(reorder.count() - 1)
    val up = Words.t("reorder_move_up")
    val down = Words.t("reorder_move_down")

    Box(modifier = modifier) {
        val drag = Modifier
            .pointerInput(reorder, key) {
                detectVerticalDragGestures(
                    onDragStart = {
                        reorder.start(key)
                        haptic.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
                    },
                    onDragEnd = { reorder.end(scope, animate = !reduce) },
                    onDragCancel = { reorder.end(scope, animate = !reduce) },
                    onVerticalDrag = { change, amount ->
                        change.consume()
                        if (reorder.drag(amount)) haptic.performHapticFeedback(HapticFeedbackType.SegmentFrequentTick)
                    },
                )
            }
            .onPreviewKeyEvent { e ->
                // Only alt+up and alt+down reorder; other keys pass through.
                if (e.type != KeyEventType.KeyDown || !e.isAltPressed) return@onPreviewKeyEvent false
                when (e.key) {
                    Key.DirectionUp -> { reorder.step(key, -1); true }
                    Key.DirectionDown -> { reorder.step(key, 1); true }
                    else -> false
                }
            }
            .semantics {
                // An action is offered only when it can move the row, so the first row has no move
                // up and the last has no move down.
                customActions = listOfNotNull(
                    if (canUp) CustomAccessibilityAction(up) { reorder.step(key, -1); true } else null,
                    if (canDown) CustomAccessibilityAction(down) { reorder.step(key, 1); true } else null,
                )
            }
        val trigger = drag.let { if (tag != null) it.testTag(tag) else it }

        IconButton(
            onClick = { open.value = true },
            modifier = trigger,
        ) { Icon(Icons.Filled.DragHandle, contentDescription = Words.t("reorder_handle", name)) }

        // The menu stays composed and toggles with expanded. The sheet exists only while open, so
        // its state starts fresh on each opening.
        if (tablet) {
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                DropdownMenuItem(
                    text = { Text(up) },
                    onClick = { open.value = false; reorder.step(key, -1) },
                    leadingIcon = { Icon(Icons.Filled.ArrowUpward, contentDescription = null) },
                    enabled = canUp,
                    modifier = tag?.let { t -> Modifier.testTag("${t}Up") } ?: Modifier,
                )
                DropdownMenuItem(
                    text = { Text(down) },
                    onClick = { open.value = false; reorder.step(key, 1) },
                    leadingIcon = { Icon(Icons.Filled.ArrowDownward, contentDescription = null) },
                    enabled = canDown,
                    modifier = tag?.let { t -> Modifier.testTag("${t}Down") } ?: Modifier,
                )
            }
        } else if (open.value) {
            // This opens straight to full height, with no half-open stop.
            val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { open.value = false },
                sheetState = sheet,
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(bottom = 12.dp)
                        .then(if (tag != null) Modifier.testTag("${tag}Sheet") else Modifier),
                ) {
                    Text(
                        name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
                    )
                    SheetLine(up, Icons.Filled.ArrowUpward, canUp, tag?.let { "${it}Up" }) {
                        open.value = false; reorder.step(key, -1)
                    }
                    SheetLine(down, Icons.Filled.ArrowDownward, canDown, tag?.let { "${it}Down" }) {
                        open.value = false; reorder.step(key, 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun SheetLine(
    text: String, icon: androidx.compose.ui.graphics.vector.ImageVector,
    enabled: Boolean, testTag: String?, onClick: () -> Unit,
) {
    val scheme = androidx.compose.material3.MaterialTheme.colorScheme
    // 0.38 alpha is the Material disabled-content level, matching the disabled menu items on
    // tablet.
    val tint = if (enabled) scheme.onSurfaceVariant else scheme.onSurface.copy(alpha = 0.38f)
    ListItem(
        headlineContent = {
            Text(text, color = if (enabled) scheme.onSurface else scheme.onSurface.copy(alpha = 0.38f))
        },
        leadingContent = { Icon(icon, contentDescription = null, tint = tint) },
        colors = androidx.compose.material3.ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(start = 8.dp)
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
    )
}
