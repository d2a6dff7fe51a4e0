package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.animate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.posv3.ui.Motion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A list you can hand-order: grab a row's handle and drag it to the place you want;
 * [step] drives the same move from keys.
 */
class Reorder<K : Any>(private val keys: () -> List<K>, private val move: (Int, Int) -> Unit) {
    private val heights = HashMap<K, Int>()

    /** The row being held, or null. */
    var held by mutableStateOf<K?>(null)
        private set

    /** How far the held row is from its home, in pixels. */
    var offset by mutableFloatStateOf(0f)
        private set

    private var settling: Job? = null

    /** Where [key] stands in the list, or -1. */
    fun place(key: K): Int = keys().indexOf(key)

    internal fun measured(key: K, height: Int) { heights[key] = height }

    internal var gap: Float = 0f

    internal fun start(key: K) {
        // A pending glide would otherwise overwrite offset and release this new hold.
        settling?.cancel()
        held = key
        offset = 0f
    }

    /**
     * Move the held row by [dy] pixels. Crossing half a neighbour's height swaps the
     * two; the ends stop it dead. Returns whether the order changed.
     */
    internal fun drag(dy: Float): Boolean {
        val k = held ?: return false
        offset += dy
        var changed = false
        // This loops so one fast drag can cross several rows. It re-reads keys() each pass because
        // move changes the order.
        while (true) {
            val list = keys()
            val me = list.indexOf(k)
            if (me < 0) break
            when {
                offset > 0 && me < list.lastIndex -> {
                    val below = list[me + 1]
                    // A neighbour not yet measured stops the row from crossing it.
                    val size = heights[below]?.plus(gap) ?: break
                    if (offset <= size / 2f) break
                    move(me, me + 1)
                    // Example: a neighbour of 80 px with gap 8 gives size 88, so the swap happens
                    // past 44. An offset of 50 then becomes -38, keeping the row under the finger.
                    offset -= size
                    changed = true
                }
                offset < 0 && me > 0 -> {
                    val above = list[me - 1]
                    val size = heights[above]?.plus(gap) ?: break
                    if (offset >= -size / 2f) break
                    move(me, me - 1)
                    offset += size
                    changed = true
                }
                else -> break
            }
        }
        val list = keys()
        val me = list.indexOf(k)
        // At either end, any offset pointing out of the list is dropped.
        if ((me == 0 && offset < 0) || (me == list.lastIndex && offset > 0)) offset = 0f
        return changed
    }

    /**
     * Let go. With [glide] the row animates home; a newer grab cancels the glide.
     */
    internal fun end(scope: CoroutineScope, glide: Boolean) {
        val k = held ?: return
        settling = scope.launch {
            if (glide && offset != 0f) animate(offset, 0f, animationSpec = Motion.enter(150)) { v, _ -> offset = v }
            offset = 0f
            // If another row was grabbed meanwhile, its hold stays.
            if (held == k) held = null
        }
    }

    /** The same move from the keys: [by] places over if the room is there. */
    fun step(key: K, by: Int) {
        val from = place(key)
        val to = from + by
        if (from < 0 || to < 0 || to >= count()) return
        move(from, to)
    }

    fun count(): Int = keys().size
}
