/*
 * Shows an item editor for creating a new item, loads its service and blank form whenever it
 * opens, and saves through a page-work runner. NewItemForm keeps the service, editor state and
 * visibility in remembered state, which a launched effect fills. The editor's save callback starts
 * saveNew in the composition's coroutine scope. saveNew blocks overlapping saves with the editor's
 * saving flag and turns refusals into form errors. It reports each save to the caller, including
 * whether the form stayed open for another item.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.obrevik.pos.core.ItemSaved
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.rememberPageWork
import com.obrevik.posv3.ui.common.tabletFrom
import com.obrevik.posv3.ui.items.ItemEditor
import com.obrevik.posv3.ui.items.ItemEditorState
import com.obrevik.posv3.ui.items.ItemsService
import com.obrevik.posv3.ui.items.VatActions

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun NewItemForm(
    session: Session,
    open: Boolean,
    onSaved: (title: String, stayed: Boolean, itemId: Long) -> Unit,
    onProblem: (Throwable) -> Unit,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val work = rememberPageWork(session)
    // These three holders are keyed on the session, so a new session starts with no service, no
    // form and a hidden editor.
    val items = remember(session) { mutableStateOf<ItemsService?>(null) }
    val stateBox = remember(session) { mutableStateOf<ItemEditorState?>(null) }
    val shown = remember(session) { mutableStateOf(false) }

    // Each time open turns true, or the session changes, a fresh service and blank form are loaded.
    LaunchedEffect(session, open) {
        // Closing only hides the editor; the loaded service and form state are kept until the next
        // opening replaces them.
        if (!open) {
            shown.value = false
            return@LaunchedEffect
        }
        try {
            val service = ItemsService.forSession(session)
            val form = service.form(null)
            items.value = service
            stateBox.value = ItemEditorState(form)
            shown.value = true
        } catch (x: CancellationException) {
            throw x
        } catch (x: Throwable) {
            onProblem(x)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        CompositionLocalProvider(localTablet provides (maxWidth >= tabletFrom)) {
            // Nothing is drawn until the first load succeeds.
            val e = stateBox.value ?: return@CompositionLocalProvider
            ItemEditor(
                e = e,
                open = shown.value,
                vat = VatActions({}, {}, {}, {}, {}),
                onSave = { andNew ->
                    scope.launch {
                        val svc = items.value ?: return@launch
                        saveNew(svc, work, e, andNew) { title, stayed, itemId ->
                            if (!stayed) shown.value = false
                            onSaved(title, stayed, itemId)
                        }
                    }
                },
                onClose = {
                    shown.value = false
                    onClose()
                },
            )
        }
    }
}

private suspend fun saveNew(
    items: ItemsService,
    work: PageWork,
    e: ItemEditorState,
    andNew: Boolean,
    onSaved: (String, Boolean, Long) -> Unit,
) {
    // A second save while one is running is ignored.
    if (e.saving) return
    e.saving = true
    try {
        val typed = e.typed()
        val outcome = work.run(
            onProblem = { p -> e.errors = FormErrors(p.title, listOf(p.message)) },
        ) { items.save(null, typed, andNew) }
        // A null outcome means nothing was saved. Any refusal left on the work runner is copied
        // into the form errors and cleared, so a later save does not show it again.
        if (outcome == null) {
            work.refused?.let { p -> e.errors = FormErrors(p.title, listOf(p.message)) }
            work.refused = null
            return
        }
        when (val shown: ItemSaved = outcome) {
            is ItemSaved.Saved -> {
                val carry = shown.nextForm
                // A next form, such as after save-and-new, is redrawn from step 0, and the caller
                // is told stayed is true.
                if (carry != null) {
                    e.draw(carry)
                    e.steps.show(0)
                }
                onSaved(ModuleWords.said(shown.toast.parts), carry != null, shown.itemId)
            }
            is ItemSaved.Refused -> {
                e.draw(shown.form)
                // The refusal toast becomes the error title, and the existing error lines are
                // kept.
                shown.toast?.let { t -> e.errors = FormErrors(ModuleWords.said(t.parts), e.errors?.lines ?: emptyList()) }
            }
        }
    } finally {
        // This runs on failure and cancellation too, so the form never stays locked.
        e.saving = false
    }
}
