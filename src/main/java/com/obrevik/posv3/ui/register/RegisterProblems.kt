/*
 * Maps errors from the POS core to register problems, each pairing a translated problem text and
 * fix text with a kind. Most exception types go through make, which builds both texts from one
 * key. The permission, branch and held-by-another cases build their texts directly. Anything else
 * falls back to problemOf with the PLAIN kind.
 */
package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.SignInEnded
import com.obrevik.posv3.ui.Problem
import com.obrevik.posv3.ui.problemOf

/**
 * Turns an error into the problem the register shows, with its kind.
 */
object RegisterProblems {

    fun of(e: Throwable): RegisterProblem = when (e) {
        // Also tells the app that the sign-in has ended.
        is PosException.SignInExpired ->
            make("sign_in_expired", null, ProblemKind.SIGN_IN_ENDED).also { SignInEnded.raise() }
        is PosException.Busy ->
            make("busy", null, ProblemKind.BUSY)
        is PosException.NotOnThisDevice -> make("not_on_this_pc")
        is PosException.KeyChangeUnfinished -> make("key_change")
        is PosException.VaultDamaged -> make("vault_damaged", e.detail)
        is PosException.Files -> make("files", e.detail)
        is PosException.Refused -> make("refused", e.detail)
        is PosException.Number -> make("number", e.detail)
        is PosException.Database -> make("database", e.detail)
        is PosException.Invalid -> make("invalid", e.detail)
        is PosException.NotAllowed -> make("not_allowed", e.detail)
        is PosException.Internal -> make("internal", e.detail)

        is PosException.NoPermission -> {
            // The fix text depends on canGrantSelf: the user either grants the permission
            // themselves or is sent to the owner.
            val problem = Problem(
                Words.t("problem_no_permission", Words.label(e.module, e.module)),
                Words.t(if (e.canGrantSelf) "fix_no_permission_self" else "fix_no_permission_owner")
            )
            RegisterProblem(problem, ProblemKind.NO_ACCESS)
        }
        is PosException.NoBranch -> {
            // canSet picks between a fix the user can do themselves and one that needs the owner.
            val problem = Problem(
                Words.t("problem_no_branch"),
                Words.t(if (e.canSet) "fix_no_branch_self" else "fix_no_branch_owner")
            )
            RegisterProblem(problem, ProblemKind.NO_ACCESS)
        }
        is PosException.UseVoid -> make("use_void")

        is PosException.HeldByAnother -> {
            // Unlike the other cases, the fix comes from Words.label on e.key, with the translated
            // fix text as its second argument.
            val problem = Problem(
                Words.t("problem_held_by_another"),
                Words.label(e.key, Words.t("fix_held_by_another"))
            )
            RegisterProblem(problem, ProblemKind.PLAIN)
        }
        else -> RegisterProblem(problemOf(e), ProblemKind.PLAIN)
    }

    /**
     * Looks up "problem_" plus key and "fix_" plus key, so make("files", "disk full") reads
     * problem_files and fix_files, then appends problem_detail filled with "disk full".
     */
    private fun make(key: String, detail: String? = null, kind: ProblemKind = ProblemKind.PLAIN): RegisterProblem {
        val base = Words.t("fix_$key")
        // A null or blank detail leaves the bare fix text with no trailing space.
        val fix = if (detail.isNullOrBlank()) base else base + " " + Words.t("problem_detail", detail)
        return RegisterProblem(Problem(Words.t("problem_$key"), fix), kind)
    }
}
