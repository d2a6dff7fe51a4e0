package com.obrevik.posv3.ui

import androidx.compose.runtime.MutableState
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.SignInPerson
import com.obrevik.posv3.shop.sync.NoAnswerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Submits the sign-in form: online when an online username applies, otherwise against the
// device's own people. Problems are reported through the problem state; nothing runs while
// a sign-in is already working.
private fun go(
    scope: CoroutineScope,
    device: OpenDevice,
    list: List<SignInPerson>,
    person: SignInPerson?,
    working: MutableState<Boolean>,
    usingUsername: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>,
    problem: MutableState<Problem?>,
    onSignedIn: (Session) -> Unit,
) {
    if (working.value) {
        return
    }
    val online = onlineUsername(device, list, person, usingUsername, username)
    if (online != null) {
        if (password.value.isEmpty()) {
            problem.value = Problem(
                Words.t("problem_password_needed"),
                Words.t("fix_password_needed"),
            )
            return
        }
        // Set before launching, so a second tap before the coroutine starts is stopped by the
        // guard at the top.
        working.value = true
        problem.value = null
        scope.launch {
            try {
                val result = signInOnline(device, online, password.value)
                // The password is cleared whenever the online call returns, even on a refused
                // sign-in, but kept when it throws.
                password.value = ""
                if (result.first != null) {
                    onSignedIn(result.first!!)
                } else {
                    problem.value = result.second
                }
            } catch (e: NoAnswerException) {
                problem.value = Problem(
                    Words.t("sync_no_server"),
                    Words.t("sync_no_server_fix"),
                )
            } catch (throwable: Throwable) {
                problem.value = problemOf(throwable)
            } finally {
                // Cleared on every outcome, so a failed attempt never leaves the form locked.
                working.value = false
            }
        }
        return
    }
    val chosen = if (usingUsername.value) {
        if (username.value.isBlank()) {
            problem.value = Problem(
                Words.t("signin_username_needed"),
                Words.t("signin_username_needed_fix"),
            )
            return
        }
        device.byUsername(list, username.value) ?: run {
            problem.value = Problem(
                Words.t("signin_unknown_user", username.value.trim()),
                Words.t("signin_unknown_user_fix"),
            )
            return
        }
    } else {
        // With no person picked and no username in use, this returns without showing a problem.
        person ?: return
    }
    // Checked only after the person is resolved, so a missing or unknown username is reported
    // first.
    if (password.value.isEmpty()) {
        problem.value = Problem(
            Words.t("problem_password_needed"),
            Words.t("fix_password_needed"),
        )
        return
    }
    working.value = true
    problem.value = null
    scope.launch {
        try {
            val session = Session.unlock(device, chosen, password.value)
            password.value = ""
            onSignedIn(session)
        } catch (throwable: Throwable) {
            problem.value = problemOf(throwable)
        } finally {
            working.value = false
        }
    }
}
