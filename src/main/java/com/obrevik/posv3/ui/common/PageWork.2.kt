package com.obrevik.posv3.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.sync.ServerUnreachable
import com.obrevik.posv3.ui.problemOf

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
