/*
 * Holds the customers page's state for Compose: the service, screen, loaded list, the query behind
 * it, the selection, the highlight and the editor. `open` must run first, because every other
 * action returns early while `service` is null. Browsing actions change `query` and then call
 * `load`. Each server call goes through `work.run`, and a null result stops that step.
 */
package com.obrevik.posv3.ui.customers

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.CustomerSaved
import com.obrevik.pos.core.CustomersList
import com.obrevik.pos.core.CustomersQuery
import com.obrevik.pos.core.CustomersScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageWork

/** Owns the customers page's data and the UI's position in it. */
class CustomersModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<CustomersService?>(null)
        private set

    var screen by mutableStateOf<CustomersScreen?>(null)
        private set

    var list by mutableStateOf<CustomersList?>(null)
        private set

    var query by mutableStateOf(CustomersQuery())
        private set

    /** The search box's text, which may differ from `query.search`. */
    var typed by mutableStateOf("")

    val selection = ListSelection()

    /** The row last saved, to mark in the list. */
    var highlight by mutableStateOf<Long?>(null)

    var editor by mutableStateOf<CustomerEditorState?>(null)
        private set

    var editorOpen by mutableStateOf(false)
        private set

    suspend fun open() {
        // On failure, the retry reruns `open` from the start, so `tryAgain` rebuilds the service
        // as well as the screen.
        val opened = work.run(retry = { open() }) { CustomersService.forSession(session) } ?: return
        service = opened
        val shown = work.run(retry = { open() }) { opened.screen() } ?: return
        screen = shown
        load()
    }

    suspend fun load() {
        val current = service ?: return
        val asked = query
        // The query is copied before the call so that the check below can spot a newer query made
        // while this one was in flight.
        val page = work.run(retry = { load() }) { current.list(asked) } ?: return
        // A newer query has been asked for since; its own load shows its rows.
        if (query != asked) return
        list = page
        // Take back the limit and offset the list came with.
        query = query.copy(limit = page.limit, offset = page.offset)
    }

    suspend fun search(text: String) {
        // Retyping the same search does nothing; a new search returns to offset 0.
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    suspend fun pageSize(size: Long) {
        // The size is checked against the loaded list's limit. With no list loaded, `list?.limit`
        // is null, so any size triggers a load.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    suspend fun sort(key: String) {
        val shown = list
        // Clicking the column already sorted "asc" gives "desc". Every other case, such as a new
        // key, a "desc" column or no list, gives "asc".
        val order = if (shown != null && shown.sorted && shown.sort == key && shown.order == "asc") {
            "desc"
        } else {
            "asc"
        }
        query = query.copy(sort = key, order = order, offset = 0)
        load()
    }

    suspend fun clear() {
        typed = ""
        // Only the page size survives; every other query field goes back to its default.
        query = CustomersQuery(limit = query.limit)
        load()
    }

    suspend fun tryAgain() {
        work.problem = null
        // The retry is taken and cleared so that it runs at most once per `tryAgain`.
        val retry = work.retry
        work.retry = null
        // When `work.refused` is set, the problem is cleared but nothing is rerun.
        if (work.refused != null) return
        when {
            retry != null -> retry()
            service == null -> open()
            else -> load()
        }
    }

    suspend fun delete(ids: List<Long>) {
        val current = service ?: return
        if (ids.isEmpty()) return
        // This call gives no retry, so a failed delete is not repeated by `tryAgain`.
        val done = work.run { current.delete(ids) } ?: return
        work.toast(done.toast)
        load()
    }

    /** Everyone picked who has an address, each once. */
    fun addresses(ids: List<Long>): List<String> =
        (list?.rows ?: emptyList())
            .filter { it.personId in ids }
            .mapNotNull { it.email.ifEmpty { null } }
            .distinct()

    fun email(context: Context, ids: List<Long>) {
        val to = addresses(ids)
        if (to.isEmpty()) return
        // A false result from `mailTo` shows a problem with `again = false`.
        if (!mailTo(context, to)) {
            work.problem = PageProblem(Words.t("customers_no_mail_app"), "", again = false)
        }
    }

    // ── Editing. ─────────────────────────────────────────────────────────────────

    suspend fun edit(personId: Long?) {
        val current = service ?: return
        val form = work.run { current.form(personId) } ?: return
        // Each edit starts from a fresh state built from the fetched form.
        editor = CustomerEditorState(form)
        editorOpen = true
    }

    fun closeEditor() {
        // Only hides the editor; `editor` keeps its last state.
        editorOpen = false
    }

    suspend fun save(e: CustomerEditorState) {
        val current = service ?: return
        // The `saving` flag blocks a second submit while one is running; `finally` clears it on
        // every exit.
        if (e.saving) return
        e.saving = true
        try {
            val fields = e.typed()
            val personId = e.form.personId
            val result = work.run(
                onProblem = { e.errors = FormErrors(it.title, listOf(it.message)) },
            ) { current.save(personId, fields) } ?: return
            when (result) {
                is CustomerSaved.Saved -> {
                    closeEditor()
                    work.toast(result.toast)
                    // The highlight is set before `load` so that the refreshed list can mark the
                    // saved row.
                    highlight = result.personId
                    load()
                }

                is CustomerSaved.Refused -> e.refused(result)
            }
        } finally {
            e.saving = false
        }
    }
}
