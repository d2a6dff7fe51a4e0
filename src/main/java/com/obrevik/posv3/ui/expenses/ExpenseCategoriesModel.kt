package com.obrevik.posv3.ui.expenses

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ExpenseCategoriesList
import com.obrevik.pos.core.ExpenseCategoriesQuery
import com.obrevik.pos.core.ExpenseCategoriesScreen
import com.obrevik.pos.core.ExpenseCategorySaved
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork

/**
 * The expense categories page's state: its open service, screen, list, query, selection and editor panel.
 */
class ExpenseCategoriesModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<ExpenseCategoriesService?>(null)
        private set
    var screen by mutableStateOf<ExpenseCategoriesScreen?>(null)
        private set
    var list by mutableStateOf<ExpenseCategoriesList?>(null)
        private set
    var query by mutableStateOf(ExpenseCategoriesQuery())
        private set

    var typed by mutableStateOf("")
    val selection = ListSelection()
    var highlight by mutableStateOf<Long?>(null)
    var editor by mutableStateOf<ExpenseCategoryEditorState?>(null)
        private set
    var panelOpen by mutableStateOf(false)
        private set

    fun closePanel() { panelOpen = false }

    /** Open the service and run the first read. */
    suspend fun open() {
        val svc = work.run(
            retry = this::open,
            work = { ExpenseCategoriesService.forSession(session) },
        ) ?: return
        // Stored before the screen read, so a failed screen read still leaves the service set.
        service = svc
        screen = work.run(retry = this::open, work = { svc.screen() }) ?: return
        load()
    }

    /** Read the current query and keep the page it returns. */
    suspend fun load() {
        val svc = service ?: return
        // The request uses this snapshot, so a query change made while the read is suspended does
        // not alter what is asked for.
        val askedFor = query
        val output = work.run(retry = this::load, work = { svc.list(askedFor) }) ?: return
        if (query != askedFor) return
        list = output
        // Limit and offset come from the returned page, so any adjusted values replace the asked
        // ones; the other query fields stay as they are now.
        query = query.copy(limit = output.limit, offset = output.offset)
    }

    /** Search for a term from the first page; an unchanged term does nothing. */
    suspend fun search(term: String) {
        if (term == query.search) return
        query = query.copy(search = term, offset = 0)
        load()
    }

    suspend fun pageSize(rows: Long) {
        // Compared against the shown page's limit, not the query, so picking the size already
        // shown does no read.
        if (rows == list?.limit) return
        query = query.copy(limit = rows, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Sort by a column, or toggle direction on the same one. Reads from the first page. */
    suspend fun sort(clicked: String) {
        val current = list
        // Descending only when the list is already sorted ascending on this column; any other
        // click, including a new column, starts ascending.
        val order = if (current != null && current.sorted && current.sort == clicked && current.order == "asc") "desc" else "asc"
        query = query.copy(sort = clicked, order = order, offset = 0)
        load()
    }

    /** Drop the typed text, search and sort and go back to the first page, keeping the page size. */
    suspend fun clear() {
        typed = ""
        query = ExpenseCategoriesQuery(limit = query.limit)
        load()
    }

    /**
     * Retry: clear the problem and run only what failed, or open or read again when nothing is
     * pending. A refusal retries nothing.
     */
    suspend fun tryAgain() {
        work.problem = null
        // The pending retry is taken and cleared before the refusal check, so a refusal also
        // discards it.
        val retry = work.retry.also { work.retry = null }
        if (work.refused != null) return
        if (retry != null) retry() else if (service == null) open() else load()
    }

    /** Delete the chosen rows, show the result's toast and read the page again. */
    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        // No delete call for an empty selection.
        if (ids.isEmpty()) return
        val done = work.run(work = { svc.delete(ids) }) ?: return
        work.toast(done.toast)
        load()
    }

    /** Load the category's form and open the editor panel with it. */
    suspend fun edit(categoryId: Long?) {
        val svc = service ?: return
        val blank = work.run(work = { svc.form(categoryId) }) ?: return
        editor = ExpenseCategoryEditorState(blank)
        panelOpen = true
    }

    suspend fun save(editing: ExpenseCategoryEditorState) {
        val svc = service ?: return
        // One save at a time: a second tap while saving does nothing.
        if (editing.saving) return
        editing.saving = true
        try {
            val offered = editing.typed()
            val target = editing.form.expenseCategoryId
            val outcome = work.run(
                onProblem = { problem -> editing.errors = FormErrors(problem.title, listOf(problem.message)) },
                work = { svc.save(target, offered) },
            ) ?: return
            when (outcome) {
                is ExpenseCategorySaved.Saved -> {
                    closePanel()
                    work.toast(outcome.toast)
                    // Set before the reread so the refreshed page can mark the saved row.
                    highlight = outcome.expenseCategoryId
                    load()
                }
                is ExpenseCategorySaved.Refused -> {
                    editing.draw(outcome.form)
                    val refusal = outcome.toast
                    // The refusal's words become the title while any existing error lines are
                    // kept.
                    if (refusal != null) editing.errors = FormErrors(ModuleWords.said(refusal.parts), editing.errors?.lines.orEmpty())
                }
            }
        } finally {
            // Runs on every exit, including the early return after a failed save, so the editor
            // can save again.
            editing.saving = false
        }
    }
}
