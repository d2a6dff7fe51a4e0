package com.obrevik.posv3.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.Toast
import com.obrevik.posv3.Words

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Page state for data work done through [run]: the busy count, the slow notice, problems and toasts.
 * The work runs on `Dispatchers.IO`.
 * A [slow] notice waits before it appears, so the common instant screen never flashes a message.
 */
class PageWork {
    var problem by mutableStateOf<PageProblem?>(null)
    var refused by mutableStateOf<PageProblem?>(null)
    var warning by mutableStateOf<PageProblem?>(null)
    var slow by mutableStateOf<String?>(null)
        private set
    var toast by mutableStateOf<PageToast?>(null)

    /** Work to re-run after the current [problem]. */
    var retry: (suspend () -> Unit)? = null
    private var running by mutableIntStateOf(0)
    val busy: Boolean get() = running > 0

    /** Show an on-page toast. */
    fun toast(toast: Toast) {
        this.toast = PageToast.of(toast)
    }

    /**
     * Run one unit of data work on `Dispatchers.IO`; returns its result, or `null` after the page shows why
     * ([onProblem] takes the problem instead of the page, unless access was refused).
     */
    suspend fun <T> run(onProblem: ((PageProblem) -> Unit)? = null, again: (suspend () -> Unit)? = null, work: suspend () -> T): T? {
        running++
        return try {
            coroutineScope {
                val deferred = async(Dispatchers.IO) { work() }
                // Shows a notice at 300 ms and a longer one at 3 s in total, so quick work shows
                // neither.
                val watcher = launch { delay(300); slow = Words.t("working"); delay(2700); slow = Words.t("working_long") }
                // Cancel the timer so coroutineScope, which waits for its children, returns as
                // soon as the work does.
                try { deferred.await() } finally { watcher.cancel() }
            }.also { if (onProblem == null) { problem = null; retry = null } }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled caller is not shown as a page problem.
            throw e
        } catch (t: Throwable) {
            val taken = pageProblemOf(t)
            // Refused access always goes to refused, even when onProblem is given.
            if (taken.kind == ProblemKind.NoAccess) { refused = taken; warning = null }
            else if (onProblem != null) onProblem(taken)
            else { problem = taken; retry = again }
            null
        } finally {
            // Overlapping runs share the count, so slow clears only when the last one ends.
            running--
            if (running == 0) slow = null
        }
    }

}
