package com.obrevik.posv3.ui.suppliers

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.SupplierSaved
import com.obrevik.pos.core.SuppliersList
import com.obrevik.pos.core.SuppliersQuery
import com.obrevik.pos.core.SuppliersScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.customers.mailTo

/**
 * State and rules behind the Suppliers page.
 */
class SuppliersModel(
    val session: Session,
    val work: PageWork,
) {
    /** The page's screen description, loaded by [open]. */
    var screen by mutableStateOf<SuppliersScreen?>(null)
        private set

    /** The current page of suppliers, null until loaded. */
    var list by mutableStateOf<SuppliersList?>(null)
        private set

    /** The query behind [list]. */
    var query by mutableStateOf(SuppliersQuery())
        private set

    // What is typed in the search box.
    var typed by mutableStateOf("")

    /** Which rows are selected. */
    val selection = ListSelection()

    /** The supplier last saved, to be highlighted. */
    var highlight by mutableStateOf<Long?>(null)

    // The supplier being edited.
    var editor by mutableStateOf<SupplierEditorState?>(null)
        private set

    // Whether the editor is shown. Kept apart from editor, so closing does not drop the edit.
    var editorOpen by mutableStateOf(false)
        private set

    /** Connects the service, fetches the screen, then loads the first page. */
    suspend fun open() {
        // work.run yields null on failure, so each step stops there; the retry reruns the whole
        // opening from the start.
        val svc = work.run(retry = suspend { open() }) { SuppliersService.forSession(session) } ?: return
        service = svc
        screen = work.run(retry = suspend { open() }) { svc.screen() } ?: return
        load()
    }

    /**
     * Stays null until open succeeds, so load, delete, edit and save do nothing before then.
     */
    var service by mutableStateOf<SuppliersService?>(null)
        private set

    /** Fetch the current page under the current query. */
    suspend fun load() {
        val svc = service ?: return
        // The query is captured before the call, so the request uses the query as it stood when
        // loading began.
        val asked = query
        val loaded = work.run(retry = suspend { load() }) { svc.list(asked) } ?: return
        // A response for a query that has since changed is dropped.
        if (query != asked) return
        list = loaded
        // Adopt the limit and offset the server applied.
        query = query.copy(limit = loaded.limit, offset = loaded.offset)
    }

    /** Searches for the text, from the first page. */
    suspend fun search(text: String) {
        // Searching the same text again does not reload.
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    suspend fun pageSize(size: Long) {
        // Compares with the limit the server applied, not the one last asked for.
        if (size == list?.limit) return
        // Back to the first page.
        query = query.copy(limit = size, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Sorts by the key, turning to descending when already ascending on it. */
    suspend fun sort(key: String) {
        val current = list
        // Descending only when the loaded list is already sorted ascending on this key; any other
        // case, including no list yet, sorts ascending.
        val order = if (current != null && current.sorted && current.sort == key && current.order == "asc") "desc" else "asc"
        query = query.copy(sort = key, order = order, offset = 0)
        load()
    }

    /** Clears the search, keeping sort, order and page size. */
    suspend fun clear() {
        typed = ""
        // Search and offset fall back to the SuppliersQuery defaults.
        query = SuppliersQuery(sort = query.sort, order = query.order, limit = query.limit)
        load()
    }

    suspend fun tryAgain() {
        work.problem = null
        // A pending retry goes first, then opening, then loading.
        val repeat = work.retry
        // Cleared before running, so a retry that fails again can register its own.
        work.retry = null
        // While work.refused is set, nothing runs, and the pending retry is already dropped.
        if (work.refused != null) return
        when {
            repeat != null -> repeat()
            service == null -> open()
            else -> load()
        }
    }

    /** Deletes the given suppliers, then reloads the page. */
    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        // The toast and reload happen only when the delete succeeded.
        val removed = work.run { svc.delete(ids) } ?: return
        work.toast(removed.toast)
        load()
    }

    /** Distinct non-empty e-mail addresses of the given rows on this page. */
    fun addresses(ids: List<Long>): List<String> =
        list?.rows.orEmpty()
            .filter { it.supplierId in ids }
            .map { it.email }
            .filter { it.isNotEmpty() }
            .distinct()

    // Opens a mail app; without one, the addresses are shown as a problem.
    fun email(context: Context, ids: List<Long>) {
        val addrs = addresses(ids)
        if (addrs.isEmpty()) return
        if (!mailTo(context, addrs)) work.problem = PageProblem(
            Words.t("suppliers_no_mail_app"),
            addrs.joinToString(", "),
            again = false,
        )
    }

    /** Fetches the supplier's form and opens the editor on it. */
    suspend fun edit(supplierId: Long?) {
        val svc = service ?: return
        val opened = work.run { svc.form(supplierId) } ?: return
        // A fresh state each time, replacing any earlier unsaved edit.
        editor = SupplierEditorState(opened)
        editorOpen = true
    }

    fun closeEditor() {
        editorOpen = false
    }

    suspend fun save(state: SupplierEditorState) {
        val svc = service ?: return
        // Ignores a second save while one is in flight; the finally block clears the flag on every
        // exit, including the early return.
        if (state.saving) return
        state.saving = true
        try {
            val body = state.typed()
            val supplierId = state.form.supplierId
            // Failures are shown on the form's errors, so the editor stays open.
            when (val result = work.run(
                onProblem = { state.errors = FormErrors(it.title, listOf(it.message)) },
            ) { svc.save(supplierId, body) } ?: return) {
                is SupplierSaved.Refused -> state.refused(result)
                is SupplierSaved.Saved -> {
                    closeEditor()
                    work.toast(result.toast)
                    highlight = result.supplierId
                    load()
                }
            }
        } finally {
            state.saving = false
        }
    }
}
