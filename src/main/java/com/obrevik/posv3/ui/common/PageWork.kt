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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.shop.sync.ServerUnreachable
import com.obrevik.posv3.ui.problemOf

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
    suspend fun <T> run(
        onProblem: ((PageProblem) -> Unit)? = null,
        again: (suspend () -> Unit)? = null,
        /** [again] under the name part of the models pass it by. */
        retry: (suspend () -> Unit)? = null,
        work: suspend () -> T,
    ): T? {
        val again = again ?: retry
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
            }.also { if (onProblem == null) { problem = null; this.retry = null } }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled caller is not shown as a page problem.
            throw e
        } catch (t: Throwable) {
            val taken = pageProblemOf(t)
            // Refused access always goes to refused, even when onProblem is given.
            if (taken.kind == ProblemKind.NoAccess) { refused = taken; warning = null }
            else if (onProblem != null) onProblem(taken)
            else { problem = taken; this.retry = again }
            null
        } finally {
            // Overlapping runs share the count, so slow clears only when the last one ends.
            running--
            if (running == 0) slow = null
        }
    }

}

/**
 * Branch order matters. The specific PosException cases must come before the bare `is
 * PosException` branch, which would otherwise catch them. Anything outside both families shows
 * e.message as detail.
 */
fun pageProblemOf(e: Throwable): PageProblem = when (e) {
    is PosException.NoPermission -> {
        // The module name is its own fallback label.
        val area = Words.label(e.module, e.module)
        PageProblem(
            Words.t("problem_no_permission", area),
            Words.t(if (e.canGrantSelf) "fix_no_permission_self" else "fix_no_permission_owner"),
            null,
            ProblemKind.NoAccess,
        )
    }
    is PosException.NoBranch -> PageProblem(
        Words.t("problem_no_branch"),
        Words.t(if (e.canSet) "fix_no_branch_self" else "fix_no_branch_owner"),
        null,
        ProblemKind.NoAccess,
    )
    is PosException.NoLocation -> PageProblem(
        Words.line("rpos_receivings_no_location"),
        Words.t("fix_no_location"),
        null,
        ProblemKind.NoAccess,
    )
    is PosException.Busy -> makePageProblem("busy", kind = ProblemKind.Busy)
    is PosException.SignInExpired -> problemOf(e).let {
        // This keeps the text and fix from problemOf but drops any detail, and marks the sign-in
        // as ended.
        PageProblem(it.text, it.fix, null, ProblemKind.SignInEnded)
    }
    is PosException.Files -> makePageProblem("files", e.detail)
    is PosException.Refused -> makePageProblem("refused", e.detail)
    is PosException.Number -> makePageProblem("number", e.detail)
    is PosException.Database -> makePageProblem("database", e.detail)
    is PosException.Invalid -> makePageProblem("invalid", e.detail)
    is PosException.NotAllowed -> if (e.detail == "employees_online_only") {
        // Only this detail gets its own text. Other NotAllowed details use the generic lines
        // below.
        PageProblem(
            Words.t("employees_online_only"),
            Words.t("fix_employees_online_only"),
            null,
            ProblemKind.Plain,
            false,
        )
    } else {
        makePageProblem("not_allowed", e.detail)
    }
    is PosException.Internal -> makePageProblem("internal", e.detail)
    is PosException.UseVoid -> makePageProblem("use_void")
    is PosException.Forbidden -> when {
        // Sync error keys are used as their own label, falling back to the general sync line.
        // These keys get no fix text.
        e.key.startsWith("rpos_sync_error_") ->
            PageProblem(Words.label(e.key, Words.line("rpos_sync_error_other")), "")
        // A "free_" key shows its own line only when Words has one. Otherwise it falls through to
        // the generic forbidden text.
        e.key.startsWith("free_") && Words.hasOwn(e.key) ->
            PageProblem(Words.t(e.key), "", null, ProblemKind.Plain, false)
        else -> PageProblem(
            Words.label(e.key, Words.t("problem_forbidden")),
            Words.t("fix_forbidden"),
            null,
            ProblemKind.Plain,
            false,
        )
    }
    is PosException -> problemOf(e).let { PageProblem(it.text, it.fix) }
    // The server could not be reached at all.
    is ServerUnreachable -> PageProblem(
        Words.t("sync_no_server"),
        Words.t("office_no_server_fix"),
        kind = ProblemKind.Busy,
    )
    else -> PageProblem(Words.t("problem_other"), Words.t("fix_other"), e.message)
}

/** A page problem whose text and fix are the "problem_" and "fix_" lines for [key]. */
private fun makePageProblem(key: String, detail: String? = null, kind: ProblemKind = ProblemKind.Plain): PageProblem =
    PageProblem(Words.t("problem_$key"), Words.t("fix_$key"), detail, kind)

/** A fresh [PageWork] whenever [key] changes. */
@Composable
fun rememberPageWork(key: Any?): PageWork = remember(key) { PageWork() }
