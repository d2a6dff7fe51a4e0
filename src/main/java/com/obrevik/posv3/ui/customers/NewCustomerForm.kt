/*
 * Shows the customer editor for registering a new customer and saves what is typed. When open
 * turns true, an effect loads the session's CustomersService and a blank form. It keeps both in
 * state, remembered per session, and marks the editor shown; load failures go to onProblem. The
 * screen width decides the tablet flag handed down to the editor. A save runs in the composition's
 * coroutine scope through saveNew, which sends success to onSaved and problems or refusals into
 * the editor's errors.
 */
package com.obrevik.posv3.ui.customers

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.CustomerSaved
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * The customer editor, opened in place to register a new customer.
 *
 * Each time [open] turns true the blank form is fetched fresh from [CustomersService];
 * turning it false only hides the editor.
 */
@Composable
fun NewCustomerForm(
    session: Session,
    open: Boolean,
    onSaved: (personId: Long, said: String) -> Unit,
    onProblem: (Throwable) -> Unit,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val work = rememberPageWork(session)
    // Keyed on session, so a new session starts with no service, no editor and the editor hidden.
    var service by remember(session) { mutableStateOf<CustomersService?>(null) }
    var editor by remember(session) { mutableStateOf<CustomerEditorState?>(null) }
    var shown by remember(session) { mutableStateOf(false) }

    // Restarts when session or open changes; a load still running is cancelled by the restart.
    LaunchedEffect(session, open) {
        if (!open) {
            shown = false
            return@LaunchedEffect
        }
        try {
            val customers = CustomersService.forSession(session)
            val form = customers.form(null)
            // Service and editor change only after both calls succeed, so a failed load keeps
            // whatever editor was there before.
            service = customers
            editor = CustomerEditorState(form)
            shown = true
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (problem: Throwable) {
            onProblem(problem)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val tablet = maxWidth >= tabletFrom
        CompositionLocalProvider(LocalTablet provides tablet) {
            // Nothing is drawn until a form has loaded; after that the editor stays composed and
            // shown alone decides visibility.
            editor?.let { current ->
                CustomerEditor(
                    e = current,
                    open = shown,
                    onSave = {
                        scope.launch {
                            // Service is only null before the first successful load, and then a
                            // save does nothing.
                            val customers = service ?: return@launch
                            saveNew(customers, work, current, onSaved = { id, said ->
                                shown = false
                                onSaved(id, said)
                            })
                        }
                    },
                    onClose = {
                        shown = false
                        onClose()
                    },
                )
            }
        }
    }
}

/**
 * Saves the typed fields, one save at a time; problems and refusals end up in the editor's errors.
 */
private suspend fun saveNew(
    customers: CustomersService,
    work: PageWork,
    e: CustomerEditorState,
    onSaved: (personId: Long, said: String) -> Unit,
) {
    // A second save request while one is running returns at once.
    if (e.saving) return
    e.saving = true
    try {
        val f = e.typed()
        val result = work.run(
            onProblem = { e.errors = FormErrors(it.title, listOf(it.message)) },
        ) { customers.save(e.form.personId, f) }

        // A null result with a refusal recorded on work puts that refusal into the form errors.
        // The refusal is then cleared so it does not show up again on the next save.
        if (result == null) {
            work.refused?.let { e.errors = FormErrors(it.title, listOf(it.message)) }
            work.refused = null
            return
        }
        // Saved hides the editor through the wrapped onSaved and passes the id with text built
        // from the toast parts; Refused goes back to the editor.
        when (result) {
            is CustomerSaved.Saved -> onSaved(result.personId, ModuleWords.said(result.toast.parts))
            is CustomerSaved.Refused -> e.refused(result)
        }
    } finally {
        // In finally so a save that throws still lets the next save run.
        e.saving = false
    }
}
