package com.obrevik.posv3.ui.itemkits

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ItemKitSaved
import com.obrevik.pos.core.ItemKitsList
import com.obrevik.pos.core.ItemKitsQuery
import com.obrevik.pos.core.ItemKitsScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageWork

/**
 * State and actions of the item kits page: the table, its query and selection,
 * and the editor panel.
 */
class ItemKitsModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<ItemKitsService?>(null)
        private set

    var screen by mutableStateOf<ItemKitsScreen?>(null)
        private set
    var list by mutableStateOf<ItemKitsList?>(null)
        private set

    /** The query the list was last cut from; paging and sorting start here. */
    var query by mutableStateOf(ItemKitsQuery())
        private set

    /** Live search input, kept apart from [query]. */
    var typed by mutableStateOf("")
    val selection = ListSelection()

    /** The kit the last save returned, observed by the page. */
    var highlight by mutableStateOf<Long?>(null)

    var editor by mutableStateOf<ItemKitEditorState?>(null)
        private set
    var panelOpen by mutableStateOf(false)
        private set

    suspend fun open() {
        // Both retries rerun the whole opening, so a failed screen fetch also fetches the service
        // again.
        val opened = work.run(again = { open() }) { ItemKitsService.forSession(session) } ?: return
        service = opened
        val table = work.run(again = { open() }) { opened.screen() } ?: return
        screen = table
        load()
    }

    /** One page, out and back; the query becomes what the server answered. */
    suspend fun load() {
        val kits = service ?: return
        val asked = query
        val found = work.run(again = { load() }) { kits.list(asked) } ?: return
        if (query != asked) return
        list = found
        // Only limit and offset come from the answer, so a page size or offset the server adjusted
        // is what the next page or sort starts from.
        query = query.copy(limit = found.limit, offset = found.offset)
    }

    /** Does nothing when the text is unchanged; a new search starts at the first page. */
    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    /** Another page size starts at the first page. */
    suspend fun pageSize(size: Long) {
        // Compared with the limit the server answered, not the one asked for.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Sorting by the column already sorted ascending flips it to descending; anything else sorts ascending. */
    suspend fun sort(key: String) {
        val list = list
        // The order flips only when the list reports itself sorted by this same key ascending.
        val order = if (list != null && list.sorted && list.sort == key && list.order == "asc") "desc" else "asc"
        query = query.copy(sort = key, order = order, offset = 0)
        load()
    }

    /** Nothing sorted, nothing searched; the page size stays. */
    suspend fun clear() {
        typed = ""
        query = ItemKitsQuery(limit = query.limit)
        load()
    }

    /** Reruns what the last failure left to retry, else opens or reloads; nothing runs while the page is refused. */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        // The pending retry is cleared before the refusal check, so a refused page also drops it.
        work.retry = null
        if (work.refused != null) return
        if (retry != null) retry() else if (service == null) open() else load()
    }

    suspend fun delete(ids: List<Long>) {
        val kits = service ?: return
        if (ids.isEmpty()) return
        // No retry is given, so a failed delete is not rerun by tryAgain.
        val done = work.run { kits.delete(ids) } ?: return
        work.toast(done.toast)
        load()
    }

    /** Fill the panel and open it. */
    suspend fun edit(itemKitId: Long?) {
        val kits = service ?: return
        val form = work.run { kits.form(itemKitId) } ?: return
        editor = ItemKitEditorState(form)
        panelOpen = true
    }

    fun closePanel() {
        panelOpen = false
    }

    suspend fun suggestItems(term: String): List<Option<Long>> {
        val kits = service ?: return emptyList()
        return kits.suggestItems(term)?.map { Option(it.itemId, it.label) }.orEmpty()
    }

    /**
     * One save at a time. A saved kit closes the panel and reloads the list; a refused
     * one keeps the editor open with the server's form and message.
     */
    suspend fun save(state: ItemKitEditorState) {
        val kits = service ?: return
        // A second tap while a save is in flight is dropped rather than queued.
        if (state.saving) return
        state.saving = true
        try {
            val typed = state.typed()
            val itemKitId = state.form.itemKitId
            // A failure lands in the editor's own errors, so the message shows in the panel.
            val outcome = work.run(onProblem = { problem ->
                state.errors = FormErrors(problem.title, listOf(problem.message))
            }) {
                kits.save(itemKitId, typed)
            } ?: return
            when (outcome) {
                is ItemKitSaved.Saved -> {
                    closePanel()
                    work.toast(outcome.toast)
                    highlight = outcome.itemKitId
                    load()
                }
                is ItemKitSaved.Refused -> {
                    state.draw(outcome.form)
                    // The toast's words become the title; whatever lines the editor already holds
                    // stay below it.
                    outcome.toast?.let { state.errors = FormErrors(ModuleWords.said(it.parts), state.errors?.lines.orEmpty()) }
                }
            }
        } finally {
            // Runs on every exit, including the early return when the save fails, so the editor is
            // never left locked in the saving state.
            state.saving = false
        }
    }
}
