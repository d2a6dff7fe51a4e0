/*
 * Turns any throwable into a Problem by matching known PosException subtypes and looking up both
 * texts in Words by key. Anything unmatched, including non-PosException errors, gets the generic
 * problem_other and fix_other pair.
 */
package com.obrevik.posv3.ui

import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.SignInEnded

/**
 * Mapping a SignInExpired also calls SignInEnded.raise() each time, so this is not a pure lookup.
 * Forbidden uses its own key only when the key starts with "free_" and Words.hasOwn(key) holds.
 * For example, key "free_limit" with its own entry gives Problem(Words.t("free_limit"), ""), while
 * any other key falls back to the generic pair.
 */
fun problemOf(e: Throwable): Problem = when (e) {
    is PosException.WrongPassword   -> Problem(Words.t("problem_wrong_password"), Words.t("fix_wrong_password"))
    is PosException.PasswordNeeded  -> Problem(Words.t("problem_password_needed"), Words.t("fix_password_needed"))
    is PosException.SignInExpired   -> Problem(Words.t("problem_sign_in_expired"), Words.t("fix_sign_in_expired")).also { SignInEnded.raise() }
    is PosException.ClockBehind   -> Problem(Words.t("problem_clock_behind"), Words.t("fix_clock_behind"))
    is PosException.WrongKey      -> Problem(Words.t("problem_wrong_key"), Words.t("fix_wrong_key"))
    is PosException.HeldByAnother -> Problem(Words.t("problem_held_by_another"), Words.t("fix_held_by_another"))
    is PosException.Forbidden     -> if (e.key.startsWith("free_") && Words.hasOwn(e.key)) Problem(Words.t(e.key), "")
        else Problem(Words.t("problem_other"), Words.t("fix_other"))
    else                          -> Problem(Words.t("problem_other"), Words.t("fix_other"))
}
