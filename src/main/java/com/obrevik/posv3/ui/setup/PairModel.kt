package com.obrevik.posv3.ui.setup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.CopyImported
import com.obrevik.pos.core.PosException
import com.obrevik.pos.core.SignedInOnline
import com.obrevik.pos.core.syncCode
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.shop.sync.CopyProgress
import com.obrevik.posv3.shop.sync.NoAnswerException
import com.obrevik.posv3.shop.sync.PairWork
import com.obrevik.posv3.ui.problemOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The model behind the link pages: pairing this device to the shop with a
 * pairing code, signing in to it, copying the shop down.
 *
 * It owns the text a screen shows, the busy flags and the pacing between
 * pages. The copy itself is [PairWork].
 */
class PairModel(
    private val work: PairWork,
    private val scope: CoroutineScope,
) {
    var step by mutableStateOf(if (work.paired) PairStep.SignIn else PairStep.Pair)

    // ---- what the screen shows ----------------------------------------------

    var code by mutableStateOf("")
    var username by mutableStateOf("")
    var password by mutableStateOf("")

    /** The line while pairing or signing in, so the page can say it is working. */
    var working by mutableStateOf<String?>(null)
    var problem by mutableStateOf<String?>(null)
    var pairedTitle by mutableStateOf(if (work.paired) work.pairedTitle.orEmpty() else "")

    var progress by mutableStateOf<CopyProgress?>(null)
    var imported by mutableStateOf<CopyImported?>(null)

    /** True while the shop is being copied down. */
    var copying by mutableStateOf(false)

    private var pairedNow = false
    private var person: SignedInOnline? = null

    /** The password typed at sign-in, kept until selling starts. */
    private var typed = ""

    val busy: Boolean get() = working != null || copying

    val canNext: Boolean get() = !busy && when (step) {
        PairStep.Pair -> code.isNotBlank()
        // Any password that is not empty counts, since spaces may belong to it; the username must
        // have more than spaces.
        PairStep.SignIn -> username.isNotBlank() && password.isNotEmpty()
        PairStep.Copy -> true
    }

    /** Next, whatever it means right now: the screen names no step. */
    fun next(onStarted: (Session) -> Unit) {
        if (!canNext) return
        when (step) {
            PairStep.Pair -> scope.launch { pair() }
            PairStep.SignIn -> scope.launch { signIn() }
            // On the copy page Next copies first; once something has been imported, the next tap
            // starts selling instead.
            PairStep.Copy -> scope.launch { if (imported == null) copy() else start(onStarted) }
        }
    }

    /** Backward through the same stage machine next walks forward. */
    fun back(toLink: () -> Unit) {
        // Only a pairing made on this page steps back to the code page. A device already paired
        // when the model was made backs out at once.
        if (step == PairStep.SignIn && pairedNow) {
            // Stepping back does not lose the pairing; a second tap backs out.
            step = PairStep.Pair
            problem = null
            return
        }
        toLink()
    }

    private suspend fun pair() {
        val parsed = syncCode(code)
        if (parsed == null) {
            problem = Words.t("pair_code_bad")
            return
        }
        problem = null
        working = Words.t("pair_working")
        try {
            val done = work.pair(parsed)
            if (done.ok) {
                pairedNow = true
                pairedTitle = work.pairedTitle.orEmpty()
                step = PairStep.SignIn
            } else problem = when (done.error) {
                "code_expired" -> Words.t("pair_refused_expired")
                "http_0" -> Words.t("pair_offline")
                "code_used" -> Words.t("pair_refused_used")
                "schema" -> Words.t("pair_refused_schema")
                "code" -> Words.t("pair_refused_code")
                else -> Words.t("pair_refused_other", done.message.ifEmpty { done.error })
            }
        } catch (e: Exception) {
            problem = problemOf(e).text
        } finally {
            working = null
        }
    }

    private suspend fun signIn() {
        val who = username.trim()
        val entered = password
        problem = null
        working = Words.t("signin_working")
        try {
            val got = work.signIn(who, entered)
            // Cleared once the call returns, whether it was accepted or not, so a refused password
            // must be typed again. If the call throws, the field keeps its text.
            password = ""
            if (!got.ok) {
                problem = if (got.error == "http_0") {
                    Words.t("sync_no_server") + " " + Words.t("sync_no_server_fix")
                } else {
                    Words.t("sync_signin_refused") + " " +
                        got.message.ifEmpty { Words.t("sync_signin_refused_fix") }
                }
                return
            }
            person = got
            // Kept for the download and for starting to sell, since the field itself is already
            // blank.
            typed = entered
            step = PairStep.Copy
        } catch (e: Exception) {
            problem = problemOf(e).text
            return
        } finally {
            working = null
        }
        // Reached only when sign-in succeeded, since every failure path returns. It runs after the
        // finally has cleared working, so busy then reflects copying alone.
        copy()
    }

    private suspend fun copy() {
        // Without a signed-in person there is nothing to copy for, so the page goes back to
        // sign-in.
        val who = person ?: run {
            step = PairStep.SignIn
            return
        }
        problem = null
        copying = true
        // Starts from a zero count so an earlier run's numbers do not show while the new one
        // begins.
        progress = CopyProgress("device", 0, 0)
        try {
            imported = work.download(who, typed) { p -> progress = p }
        } catch (e: Exception) {
            problem = Words.t("download_failed", reason(e))
        } finally {
            copying = false
        }
    }

    private suspend fun start(onStarted: (Session) -> Unit) {
        val who = person ?: return
        working = Words.t("signin_working")
        try {
            val session = work.startSelling(who, typed)
            // Dropped only once selling has started; if starting fails it stays, so tapping Next
            // again can retry without signing in again.
            typed = ""
            onStarted(session)
        } catch (e: Exception) {
            problem = problemOf(e).text
        } finally {
            working = null
        }
    }

    /**
     * Shows the copy's state from outside.
     *
     * [problem] carries a failure that happened elsewhere; the copy only
     * counts as running when there is neither a result nor a problem and
     * the stage is still downloading.
     */
    fun showCopy(progress: CopyProgress?, imported: CopyImported?, problem: String? = null) {
        step = PairStep.Copy
        this.progress = progress
        this.imported = imported
        this.problem = problem
        // A finished copy or a reported problem keeps the page idle, even if the last stage seen
        // was downloading.
        copying = imported == null && problem == null && progress?.stage == "downloading"
    }

    companion object {
        /**
         * Checked in this order: no answer, a 5xx refusal such as "http_503 ...", any other
         * refusal shown by its detail, then other POS errors.
         */
        fun reason(e: Exception): String =
            if (e is NoAnswerException) {
                Words.t("sync_no_server")
            } else if (e is PosException.Refused && "^http_5\\d\\d\\b.*".toRegex(RegexOption.DOT_MATCHES_ALL).matches(e.detail)) {
                // A 5xx answer means the server is busy.
                Words.t("sync_server_busy")
            } else if (e is PosException.Refused) {
                e.detail
            } else if (e is PosException) {
                problemOf(e).text
            } else {
                e.message ?: e::class.java.simpleName
            }

        /** Bytes as MB from one MiB up, else as whole KB, at least 1. */
        fun size(bytes: Long): String =
            if (bytes >= 1_048_576) String.format(Locale.US, "%.1f MB", bytes / 1_048_576.0)
            else "${maxOf(1, bytes / 1024)} KB"
    }
}
