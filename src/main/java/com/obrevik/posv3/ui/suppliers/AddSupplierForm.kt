/*
 * Loads a suppliers service and a blank supplier form once per session, then shows SupplierEditor
 * only after both have loaded. Saving runs in the composable's coroutine scope through the page
 * work helper. The editor's saving flag keeps a second tap from starting an overlapping save. A
 * saved outcome hides the form and reports the new id with a toast phrase, a refusal goes back to
 * the editor, and a null outcome shows any refusal stored on the work helper. Saving and closing
 * both go through leave, which hides the form before its callback runs.
 */
package com.obrevik.posv3.ui.suppliers

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.SupplierSaved
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loads a blank supplier form for [session] and shows it in [SupplierEditor].
 *
 * A successful save hides the form and reports the new supplier through [onSaved]; a failure
 * while loading the form goes to [onProblem].
 */
@Composable
fun AddSupplierForm(
    session: Session,
    onSaved: (Long, String) -> Unit,
    onProblem: (Throwable) -> Unit,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val work = rememberPageWork(session)

    // These states are keyed on session, so a new session drops the old service, editor and
    // visibility.
    var service by remember(session) { mutableStateOf<SuppliersService?>(null) }
    var editor by remember(session) { mutableStateOf<SupplierEditorState?>(null) }
    var shown by remember(session) { mutableStateOf(false) }
    // The long-running effect calls the latest onProblem without restarting when the caller passes
    // a new lambda.
    val problem by rememberUpdatedState(onProblem)

    LaunchedEffect(session) {
        try {
            val svc = SuppliersService.forSession(session)
            val form = svc.form(null)
            // The service and editor are set only after both calls succeed, so a load failure
            // leaves the editor null and nothing is drawn.
            service = svc
            editor = SupplierEditorState(form)
            shown = true
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the effect stops quietly when the session changes or the
            // form leaves composition, instead of being reported as a problem.
            throw cancelled
        } catch (e: Throwable) {
            problem(e)
        }
    }

    // Hides the form, then runs [then] after a short delay.
    fun leave(then: () -> Unit) {
        shown = false
        // The callback runs 280 ms after open turns false; if the composable leaves first, the
        // remembered scope is cancelled and the callback never runs.
        scope.launch { delay(280); then() }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Descendants read localTablet as true once the available width reaches tabletFrom.
        CompositionLocalProvider(localTablet provides (maxWidth >= tabletFrom)) {
            editor?.let { e ->
                SupplierEditor(
                    e = e,
                    open = shown,
                    onSave = {
                        val supp = service ?: return@SupplierEditor
                        if (!e.saving) {
                            scope.launch {
                                // The saving flag is set inside the launched job and cleared in
                                // finally, so an exception from typed or save still allows another
                                // save.
                                e.saving = true
                                try {
                                    val typed = e.typed()
                                    when (val outcome = work.run(
                                        onProblem = { err ->
                                            e.errors = FormErrors(err.title, listOf(err.message))
                                        },
                                    ) { supp.save(e.form.supplierId, typed) }) {
                                        is SupplierSaved.Saved -> leave {
                                            onSaved(outcome.supplierId, ModuleWords.said(outcome.toast.parts))
                                        }
                                        is SupplierSaved.Refused -> e.refused(outcome)
                                        // A null outcome copies any refusal recorded on work into
                                        // the form errors, then clears it so a later save does not
                                        // show it again.
                                        null -> {
                                            work.refused?.let { err ->
                                                e.errors = FormErrors(err.title, listOf(err.message))
                                            }
                                            work.refused = null
                                        }
                                    }
                                } finally {
                                    e.saving = false
                                }
                            }
                        }
                    },
                    onClose = { leave(onClose) },
                )
            }
        }
    }
}
