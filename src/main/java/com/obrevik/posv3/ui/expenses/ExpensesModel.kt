package com.obrevik.posv3.ui.expenses

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ExpenseSaved
import com.obrevik.pos.core.ExpensesList
import com.obrevik.pos.core.ExpensesQuery
import com.obrevik.pos.core.ExpensesScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork

/** Holds the Expenses page: the service, the screen, and the table. */
class ExpensesModel(val session: Session, val work: PageWork) {

    var service by mutableStateOf<ExpensesService?>(null)
        private set

    /** What this shop's Expenses page is built from. */
    var screen by mutableStateOf<ExpensesScreen?>(null)
        private set

    /** The current loaded slice of expenses. */
    var list by mutableStateOf<ExpensesList?>(null)
        private set

    /** What is asked for next. */
    var query by mutableStateOf(ExpensesQuery())
        private set

    /** The text in the search box. */
    var typed by mutableStateOf("")

    /** The date range in use (a date range's label key). */
    var range by mutableStateOf(TODAY)
        private set

    /** The rows ticked for a bulk action. */
    val selection = ListSelection()

    /** The row to highlight — the one just saved. */
    var highlight by mutableStateOf<Long?>(null)

    /** The open form, or null when none was opened. */
    var editor by mutableStateOf<ExpenseEditorState?>(null)
        private set

    /** Whether the Add/Edit Expense panel is open. */
    var panelOpen by mutableStateOf(false)
        private set

    /** Whether Categories is open over the page. */
    var categoriesShown by mutableStateOf(false)

    /** Open the page: build the service, read the screen, load the list. */
    suspend fun open() {
        val built = work.run(retry = { open() }) { ExpensesService.forSession(session) } ?: return
        service = built
        val shape = work.run(retry = { open() }) { built.screen() } ?: return
        screen = shape
        load()
    }

    /** Fetch the list for what [query] asks. */
    suspend fun load() {
        val svc = service ?: return
        val asked = query
        // The request uses the query as it stood when the load began; a retry calls load() again
        // and reads whatever the query is then.
        val next = work.run(retry = { load() }) { svc.list(asked) } ?: return
        if (query != asked) return
        list = next
        // Adopt the limit and offset the service actually served.
        query = query.copy(limit = next.limit, offset = next.offset)
    }

    /** Search the table. */
    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    /** Choose a date range by its label key. */
    suspend fun chooseRange(key: String) {
        // An unknown key, or a screen that is not loaded yet, leaves the range and query as they
        // are.
        val option = screen?.dateRanges?.firstOrNull { it.labelKey == key } ?: return
        range = key
        query = query.copy(offset = 0, startDate = option.from, endDate = option.to)
        load()
    }

    /** Choose which extra columns show — the keys that remain on. */
    suspend fun chooseFilters(on: Set<String>) {
        // Keep the menu's own order and only what the screen offered.
        val chosen = screen?.filters?.map { it.key }?.filter(on::contains) ?: on.toList()
        query = query.copy(offset = 0, filters = chosen)
        load()
    }

    /** Choose a status — active, or bulk-deleted. */
    suspend fun chooseStatus(status: String) {
        // This compares against the status the list was served with, not the query, and counts
        // "active" when no list is loaded yet.
        if (status == (list?.status ?: "active")) return
        query = query.copy(offset = 0, status = status)
        load()
    }

    /** Choose a branch location. */
    suspend fun chooseBranch(location: String) {
        if (location == query.location) return
        query = query.copy(offset = 0, location = location)
        load()
    }

    /** Choose how many rows a page shows. */
    suspend fun pageSize(size: Long) {
        // This compares against the limit the list was served with, so a size the service rounded
        // away can still be asked for again.
        if (list?.limit == size) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    /** Go to another page. */
    suspend fun page(offset: Long) {
        // There is no same-offset check, so this always reloads.
        query = query.copy(offset = offset)
        load()
    }

    /**
     * Sort a column. A second tap on the same ascending column reverses it;
     * otherwise the column sorts ascending.
     */
    suspend fun sort(key: String) {
        val current = list
        // Only a list that reports being sorted ascending by this same key flips to descending, so
        // a third tap goes back to ascending.
        val order = if (current?.sorted == true && current.sort == key && current.order == "asc") {
            "desc"
        } else {
            "asc"
        }
        query = query.copy(sort = key, order = order, offset = 0)
        load()
    }

    /** Reset the search, the date range and every choice but the page size. */
    suspend fun clear() {
        typed = ""
        range = TODAY
        // Every field but the limit goes back to its default, so the rows shown per page survive a
        // reset.
        query = ExpensesQuery(limit = query.limit)
        load()
    }

    /** Try the load again — the failed one, else open or reload. */
    suspend fun tryAgain() {
        // The problem and retry are cleared first so that a failure in the rerun can record its
        // own. When the work was refused, nothing is rerun.
        work.problem = null
        val failed = work.retry
        work.retry = null
        if (work.refused != null) return
        when {
            failed != null -> failed()
            service == null -> open()
            else -> load()
        }
    }

    /** Bulk delete. */
    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        // Delete and restore pass no retry, so a failure is not rerun by tryAgain.
        val outcome = work.run { svc.delete(ids) } ?: return
        work.toast(outcome.toast)
        load()
    }

    /** Restore bulk-deleted expenses. */
    suspend fun restore(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        val outcome = work.run { svc.restore(ids) } ?: return
        work.toast(outcome.toast)
        load()
    }

    /** Open the Add Expense panel, or the Edit one for expense [expenseId]. */
    suspend fun edit(expenseId: Long?) {
        val svc = service ?: return
        val form = work.run { svc.form(expenseId) } ?: return
        editor = ExpenseEditorState(form)
        panelOpen = true
    }

    /** Shut the panel without saving; the table underneath is untouched. */
    fun closePanel() {
        panelOpen = false
    }

    /** Open Categories, closing the panel first. */
    fun openCategories() {
        // The editor state is kept, so the form's contents are still there if it opens again.
        closePanel()
        categoriesShown = true
    }

    /** Save the open form, then close the panel and reload the page. */
    suspend fun save(e: ExpenseEditorState) {
        val svc = service ?: return
        // The saving flag stops a second tap from sending the same form twice; the finally below
        // clears it even when work.run fails and returns early.
        if (e.saving) return
        e.saving = true
        try {
            val fields = e.typed()
            val formExpenseId = e.form.expenseId
            val outcome = work.run(
                onProblem = { e.errors = FormErrors(it.title, listOf(it.message)) },
            ) { svc.save(formExpenseId, fields) } ?: return
            when (outcome) {
                is ExpenseSaved.Saved -> {
                    closePanel()
                    work.toast(outcome.toast)
                    // Land on what the manager saved.
                    highlight = outcome.expenseId
                    load()
                }
                is ExpenseSaved.Refused -> {
                    // A refused save redraws the form the service sent back. The toast, when
                    // present, becomes the error title, and any error lines already on the form
                    // are kept.
                    e.draw(outcome.form)
                    val message = outcome.toast
                    if (message != null) {
                        e.errors = FormErrors(
                            ModuleWords.said(message.parts),
                            e.errors?.lines ?: emptyList(),
                        )
                    }
                }
            }
        } finally {
            e.saving = false
        }
    }

    companion object {
        const val TODAY = "datepicker_today"
    }
}
