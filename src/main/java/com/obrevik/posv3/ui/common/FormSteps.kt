package com.obrevik.posv3.ui.common

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.posv3.Words

/**
 * Which step of a flow is showing, plus the footer's bookkeeping.
 *
 * `current` is always a real step index; `shown` is the steps minus whatever
 * a toggle hid. Moving between steps skips what is hidden.
 *
 * While `gated`, a step can only be picked up to the furthest one reached.
 */
@Stable
class FormSteps(val steps: List<FormStep>) {
    var current by mutableIntStateOf(0)
        private set
    private var hidden by mutableStateOf(setOf<Int>())
    var marked by mutableStateOf(setOf<Int>())
        private set

    /**
     * When set and the flow is `gated`, the footer's next button hands control
     * back rather than moving on. `checking` says a check is in flight, so a
     * press does nothing until it is cleared.
     */
    var onNext: ((Int) -> Unit)? by mutableStateOf(null)
    var checking by mutableStateOf(false)

    /** The footer's two action labels; `null` keeps the defaults. */
    var backLabel: String? by mutableStateOf(null)
    var nextLabel: String? by mutableStateOf(null)

    /** What the counter reads, given the position among the shown steps and
     *  their count; `null` (or a `null` answer) falls back to the step number. */
    var countWords: ((Int, Int) -> String?)? by mutableStateOf(null)

    var reached by mutableIntStateOf(0)
        private set
    var gated by mutableStateOf(false)

    /**
     * Sets reached as given, even lower, and unchecked against steps.
     */
    fun open(reached: Int) {
        this.reached = reached
    }

    /**
     * The footer's next button. While gated with an [onNext], it hands the step
     * over and stops there, and a press while `checking` does nothing.
     * Otherwise it just moves on.
     */
    fun pressNext() {
        // Without gating, a set onNext is ignored and the press just moves on.
        onNext?.let { handler ->
            if (gated) {
                if (!checking) handler(current)
                return
            }
        }
        next()
    }

    fun canPick(at: Int): Boolean = !gated || at <= reached

    fun setShown(at: Int, shown: Boolean) {
        hidden = if (shown) hidden - at else hidden + at
        // Hiding the current step moves off it at once.
        if (!shown && current == at) show(at)
    }

    fun show(at: Int) {
        val shown = shown
        // Out-of-range indexes clamp; a hidden one falls back to the nearest earlier shown step,
        // then the first shown. With steps 0..4 and 2 hidden, show(2) lands on 1.
        current = at.coerceIn(0, steps.lastIndex.coerceAtLeast(0))
            .let { if (it in hidden) shown.lastOrNull { i -> i < it } ?: shown.firstOrNull() ?: 0 else it }
        // reached only grows here, and only while gated.
        if (gated && current > reached) reached = current
    }

    /**
     * At either end these leave current where it is.
     */
    fun back() { show(shown.lastOrNull { it < current } ?: current) }
    fun next() { show(shown.firstOrNull { it > current } ?: current) }

    val canBack: Boolean get() = current > (shown.firstOrNull() ?: 0)
    val canNext: Boolean get() = current < (shown.lastOrNull() ?: 0)
    val shown: List<Int> get() = steps.indices.filter { it !in hidden }
    val countText: String
        get() {
            val words = countWords
            // Positions count from 1 among the shown steps: shown [0,1,3] with current 3 reads 3
            // of 3.
            if (words != null) words(shown.indexOf(current) + 1, shown.size)?.let { return it }
            return Words.t("step_of", shown.indexOf(current) + 1, shown.size)
        }

    /** Steps the form has found invalid, with a jump to the earliest. */
    fun mark(withErrors: Set<Int>, jump: Boolean = true) {
        marked = withErrors
        // An empty set clears the marks without moving.
        if (jump) withErrors.minOrNull()?.let(::show)
    }
}
