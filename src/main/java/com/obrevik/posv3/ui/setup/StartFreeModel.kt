package com.obrevik.posv3.ui.setup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.FreeShop
import com.obrevik.posv3.shop.FreeStart
import com.obrevik.posv3.shop.OpenDevice
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.problemOf

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** State of the free shop setup form. */
internal class StartFreeModel(
    private val shop: FreeShop,
    private val scope: CoroutineScope,
) {
    var form by mutableStateOf(FreeStart(language = if (Words.tagalog) "tl-PH" else "en-US"))
        private set

    var errors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var making by mutableStateOf(false)
        private set

    var problem by mutableStateOf<String?>(null)
        private set

    /** The device code, set once the shop has been created. */
    var code by mutableStateOf<String?>(null)
        private set

    var made: OpenDevice? = null
        private set
    private var session: Session? = null

    fun edit(change: (FreeStart) -> FreeStart, field: String) {
        form = change(form)
        if (field in errors) errors = errors - field
        problem = null
    }

    /**
     * Checks the form, then creates the shop and unlocks a session for
     * its owner; ends with either a code or a problem text.
     */
    fun start() {
        // Ignores taps while a shop is being made, and after one is made, so a second shop is
        // never created.
        if (making || code != null) return
        val draft = form
        val bad = shop.check(draft)
        if (bad.isNotEmpty()) {
            // Only the first reason for each field is shown.
            errors = bad.groupBy { it.field }
                .mapValues { (_, reasons) -> fieldWords(reasons.first()) }
            return
        }
        errors = emptyMap()
        problem = null
        making = true
        scope.launch {
            try {
                val made = withContext(Dispatchers.IO) { shop.create(draft) }
                this@StartFreeModel.made = made.device
                // first() throws if no person has this id; the catch below reports that as a
                // problem, with made already set.
                val owner = withContext(Dispatchers.IO) { made.device.people() }.first { it.id == 2L }
                session = Session.unlock(made.device, owner, draft.password)
                // Clear the passcode fields once the session is unlocked.
                form = draft.copy(password = "", repeatPassword = "")
                // Set last, so a non-null code means the session is already unlocked.
                code = made.code
            } catch (e: CancellationException) {
                // Rethrown so the catch-all below does not turn cancellation of the scope into a
                // problem text.
                throw e
            } catch (e: Throwable) {
                // Blank parts are dropped so no stray space is joined in.
                problem = problemOf(e).let { listOf(it.text, it.fix).filter(String::isNotBlank).joinToString(" ") }
            } finally {
                making = false
            }
        }
    }

    /** Hands the unlocked session, if any, to [onStarted]. */
    fun done(onStarted: (Session) -> Unit) {
        session?.let(onStarted)
    }
}
