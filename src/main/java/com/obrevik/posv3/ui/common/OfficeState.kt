package com.obrevik.posv3.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException

/**
 * Shared page background work for an office screen: load → fill or refuse → remember the problem → be retried
 * from, with an acting guard so one action happens at a time.
 *
 * It does NOT carry the content fields (lists, details, filters): those stay per-surface.
 */
class OfficeState<T> {

    val work = PageWork()

    var screen: T? by mutableStateOf(null)
    var refusal: OfficeRefusal? by mutableStateOf(null)
    var loaded: Boolean by mutableStateOf(false)
    var live: Boolean by mutableStateOf(false)

    /** The question the page asked back; cleared when a load finishes. */
    var asking: String? by mutableStateOf(null)

    /** Shows [text] as what the page is asking the office for. */
    @JvmName("askFor") fun setAsking(text: String) {
        asking = text
    }

    /** A refresh has been asked for; cleared when a load finishes. */
    var pulling: Boolean by mutableStateOf(false)

    /** Counter for a one-shot jump to the top. */
    var toTop: Int by mutableIntStateOf(0)

    private var loading = false
    private var acting = false

    /** Any work underway. */
    val busy: Boolean get() = acting || loading

    /**
     * Load the page into exactly one of: shown rows, a refusal, an actionable problem. A problem does NOT wipe
     * rows already shown — it becomes the remembered, retryable problem.
     *
     * Re-entrant calls are dropped.
     */
    suspend fun load(
        refuse: suspend (String) -> OfficeRefusal,
        again: suspend () -> Unit,
        request: suspend () -> Fetched<T>,
    ) {
        // Loading is a plain field, not state, so an overlapping call returns at once and changes
        // nothing. Acting does not block a load.
        if (loading) return
        loading = true
        try {
            when (val answer = work.run(again = again) { officeAnswer(request) }) {
                is OfficeAnswer.Shown -> {
                    screen = answer.screen.screen
                    live = answer.screen.live
                    refusal = null
                }
                is OfficeAnswer.Refused -> {
                    // A refusal replaces the shown rows, unlike a problem, which keeps them.
                    refusal = refuse(answer.key)
                    screen = null
                    live = false
                }
                is OfficeAnswer.Problem -> {
                    work.problem = answer.problem
                    // The problem is retried by re-running the same load.
                    work.retry = again
                }
                // A null answer leaves rows, refusal and problem as they were, yet the page still
                // counts as loaded.
                null -> Unit
            }
            loaded = true
        } finally {
            // Runs even when the request throws or is cancelled, so the ask and refresh flags
            // never stay stuck.
            loading = false
            asking = null
            pulling = false
        }
    }

    /**
     * Run one office action. Returns null when another action is already running or this one failed.
     *
     * [onProblem] takes the failure over from the whole-screen problem: when it is set, [work]'s problem is left
     * untouched.
     */
    suspend fun <R> act(
        onProblem: ((PageProblem) -> Unit)? = null,
        action: suspend () -> R,
    ): R? {
        if (acting) return null
        acting = true
        try {
            val result = work.run({ }) {
                try {
                    Result.success(action())
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    Result.failure(error)
                }
            }
            result ?: return null
            result.exceptionOrNull()?.let { error ->
                val problem = officeProblemOf(error)
                if (onProblem != null) onProblem(problem) else {
                    work.problem = problem
                    // A failed action is not retried from the screen problem, so no retry is kept.
                    work.retry = null
                }
                return null
            }
            // Success clears the screen problem only when failures go to it, not to onProblem.
            if (onProblem == null) work.problem = null
            return result.getOrNull()
        } finally {
            acting = false
        }
    }

    /** Shows [text] as a success toast. */
    fun done(text: String) {
        work.toast = PageToast(text, success = true)
    }
}
