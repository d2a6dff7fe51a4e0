package com.obrevik.posv3.ui.items

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.BulkSaved
import com.obrevik.pos.core.ItemSaved
import com.obrevik.pos.core.ItemsList
import com.obrevik.pos.core.ItemsQuery
import com.obrevik.pos.core.ItemsScreen
import com.obrevik.pos.core.StockAdjusted
import com.obrevik.pos.core.StockChange
import com.obrevik.pos.core.Toast
import com.obrevik.pos.core.VatExemptBulkMade
import com.obrevik.pos.core.VatExemptBulkShown
import com.obrevik.pos.core.VatExemptChanged
import com.obrevik.pos.core.VatExemptMade
import com.obrevik.pos.core.VatExemptShown
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageWork

/**
 * The Items list's state and its actions (search, filters, selection,
 * highlight, the panel) and one action per move the panels and the page
 * make — saving an item or its stock, reading a history sheet page, saving a
 * bulk run, and the VAT/withholding menu — each running through [PageWork]'s
 * [run][PageWork.run].
 */
class ItemsModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<ItemsService?>(null)
        private set
    var screen by mutableStateOf<ItemsScreen?>(null)
        private set
    var list by mutableStateOf<ItemsList?>(null)
        private set

    /** The query of the list requests; the search field's text is kept
     *  apart in [typed]. */
    var query by mutableStateOf(ItemsQuery())
        private set
    var typed by mutableStateOf("")
    val selection = ListSelection()
    /** The item a save just touched, for the list to highlight. */
    var highlight by mutableStateOf<Long?>(null)

    /** The right-side panel in play, or null when the page sits alone. */
    var panel by mutableStateOf<ItemsPanel?>(null)
        private set
    /**
     * Whether [panel] is presented. [closePanel] turns this off without
     * clearing [panel].
     */
    var panelOpen by mutableStateOf(false)
        private set

    suspend fun open() {
        val service = work.run(
            again = { open() },
            work = { ItemsService.forSession(session) },
        ) ?: return
        this.service = service
        // If the screen fails, [service] is already set. Resuming reruns the whole open.
        screen = work.run(again = { open() }, work = { service.screen() }) ?: return
        // No branches means no stock to list — say so with the way forward.
        work.warning = if (screen?.locations?.isEmpty() == true) PageProblem(
            Words.t("items_no_branch"),
            Words.t("items_no_branch_fix"),
        ) else null
        load()
    }

    suspend fun load() {
        val service = this.service ?: return
        // The request is built from the query as it stood when this load began, so a change made
        // while the call is in flight does not alter this request.
        val asked = query
        val found = work.run(again = { load() }, work = { service.list(asked) }) ?: return
        if (query != asked) return
        list = found
        // Keep the limit, offset and branch the list was actually read with.
        query = query.copy(
            limit = found.limit,
            offset = found.offset,
            locationId = found.locationId,
        )
    }

    // Each change of the query reloads the list.
    suspend fun search(text: String) {
        // An unchanged search does not refetch. A new one starts from the first row, since the row
        // count can change.
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    suspend fun chooseFilters(on: Set<String>) {
        // Keep the screen's own filter order; without a screen, take the set as given.
        val order = screen?.filters?.map { it.key } ?: on.toList()
        query = query.copy(offset = 0, filters = order.filter { it in on })
        load()
    }

    /** The status tab chosen — active / deleted — refetching from the first row. */
    suspend fun chooseStatus(status: String) {
        // With no list read yet, the status counts as "active", so choosing "active" then is a
        // no-op.
        if (status == (list?.status ?: "active")) return
        query = query.copy(offset = 0, status = status)
        load()
    }

    suspend fun chooseBranch(id: Long) {
        // Compared with the branch the list was read with, not the query's, so picking the branch
        // already on screen does not refetch.
        if (id == list?.locationId) return
        query = query.copy(offset = 0, locationId = id)
        load()
    }

    suspend fun pageSize(size: Long) {
        // Compared with the limit the list was read with. An unchanged size does not refetch.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    /** Turns to the page starting at [offset]. */
    suspend fun page(offset: Long) {
        // Unlike the other list moves, there is no equality check here, so the same offset
        // reloads.
        query = query.copy(offset = offset)
        load()
    }

    /** Sorts by [key] from the first row: tapping the column sorted
     *  ascending sorts descending, any other column starts ascending. */
    suspend fun sort(key: String) {
        // Descending only when the list reports it is sorted by this key ascending. An unsorted
        // list, or a "desc" one, starts ascending again.
        val direction = if (list?.sorted == true && list?.sort == key && list?.order == "asc")
            "desc" else "asc"
        query = query.copy(sort = key, order = direction, offset = 0)
        load()
    }

    /** Wipes the search and every filter; only the page size and the
     *  branch of the current list are kept. */
    suspend fun clear() {
        // The field text lives apart from the query, so it is cleared here as well.
        typed = ""
        // A fresh query drops sort, status, filters, search and offset, so they return to their
        // defaults.
        query = ItemsQuery(
            limit = query.limit,
            locationId = list?.locationId,
        )
        load()
    }

    /**
     * "Try again" re-runs whichever action failed — except when the command
     * was refused. Without a stored action it opens the page or reloads the list.
     */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        // A refused command returns here, after the problem and stored action were cleared, so
        // nothing reloads.
        if (work.refused != null) return
        // The stored action is taken and cleared before the refusal check. A refused command's
        // action is therefore dropped and never rerun by a later "Try again".
        if (retry != null) retry() else if (service == null) open() else load()
    }

    suspend fun delete(ids: List<Long>) {
        val service = this.service ?: return
        // An empty selection makes no call.
        if (ids.isEmpty()) return
        val done = work.run(work = { service.delete(ids) }) ?: return
        work.toast(done.toast)
        load()
    }

    suspend fun restore(ids: List<Long>) {
        val service = this.service ?: return
        if (ids.isEmpty()) return
        val done = work.run(work = { service.restore(ids) }) ?: return
        work.toast(done.toast)
        load()
    }

    /** Sets a panel as presented. */
    private fun show(next: ItemsPanel) { panel = next; panelOpen = true }

    /** Hides the panel; [panel] is kept. */
    fun closePanel() { panelOpen = false }

    /**
     * Not retryable, so "Try again" is not offered for a missing item.
     */
    private fun notFound() {
        work.problem = PageProblem(
            title = l("items_cannot_find_item"),
            fix = "",
            again = false,
        )
    }

    /** Opens the item editor for [itemId]. */
    suspend fun edit(itemId: Long?) {
        val service = this.service ?: return
        // The panel is shown only once the form arrives. A failed read leaves the current panel as
        // it was.
        show(ItemsPanel.Edit(ItemEditorState(
            first = work.run(work = { service.form(itemId) }) ?: return,
        )))
    }

    /** Opens the stock sheet for one item. */
    suspend fun updateStock(itemId: Long) {
        val service = this.service ?: return
        val found = work.run(work = { updateStockGot(service, itemId) }) ?: return
        val form = found.value
        // No form means the item is gone. The page shows a problem and no panel opens.
        if (form == null) {
            notFound()
            return
        }
        show(ItemsPanel.Stock(StockEditorState(form)))
    }

    /** One item's StockCard, read-only. */
    suspend fun history(itemId: Long) {
        val service = this.service ?: return
        val found = work.run(work = { loadStockHistory(service, itemId) }) ?: return
        val card = found.value
        // As with the stock form, a missing card raises the page problem instead of opening the
        // sheet.
        if (card == null) {
            notFound()
            return
        }
        show(ItemsPanel.History(StockHistoryState(card)))
    }

    /** The bulk-editor form for an explicit selection — empty selections
     *  are no-ops. */
    suspend fun bulk(ids: List<Long>) {
        val service = this.service ?: return
        if (ids.isEmpty()) return
        show(ItemsPanel.Bulk(BulkEditorState(
            first = work.run(work = { service.bulkForm(ids) }) ?: return,
        )))
    }

    /**
     * Toasts a save, highlights the saved item and reloads the list.
     */
    private suspend fun saved(toast: Toast, itemId: Long?) {
        work.toast(toast)
        highlight = itemId
        load()
    }

    /**
     * Saves the item editor; with [andNew] the service answers with a blank
     * form to go on with.
     */
    suspend fun saveItem(editor: ItemEditorState, andNew: Boolean) {
        val service = this.service ?: return
        // Guards against a second save while one runs. The finally block clears the flag on every
        // exit, including the early return when the call yields null.
        if (editor.saving) return
        editor.saving = true
        try {
            // Read once, before the call, so a retry sends the same values.
            val typed = editor.typed()
            val itemId = editor.form.itemId
            when (val outcome = work.run(
                onProblem = {
                    editor.errors = FormErrors(title = it.title, lines = listOf(it.message))
                },
                work = { service.save(itemId, typed, andNew) },
            ) ?: return) {
                is ItemSaved.Saved -> {
                    // The list reloads and highlights before the editor is redrawn or closed.
                    saved(outcome.toast, outcome.itemId)
                    val next = outcome.nextForm
                    if (next != null) {
                        // The blank form opens at its first step.
                        editor.draw(next)
                        editor.steps.show(0)
                    } else {
                        closePanel()
                    }
                }
                // The panel keeps what is on screen and names the refusal.
                is ItemSaved.Refused -> {
                    editor.draw(outcome.form)
                    // The refusal becomes the title, while any lines the errors already held are
                    // kept. With no refusal toast, errors stay as they are.
                    outcome.toast?.let {
                        editor.errors = FormErrors(
                            title = ModuleWords.said(it.parts),
                            lines = editor.errors?.lines ?: emptyList(),
                        )
                    }
                }
            }
        } finally {
            editor.saving = false
        }
    }

    /**
     * Saves the stock sheet.
     */
    suspend fun saveStock(editor: StockEditorState) {
        val service = this.service ?: return
        if (editor.saving) return
        editor.saving = true
        try {
            val typed = StockChange(
                editor.branch,
                editor.change,
                editor.reason,
                editor.note,
            )
            val id = editor.form.itemId
            when (val adjusted = work.run(
                onProblem = {
                    editor.errors = FormErrors(title = it.title, lines = listOf(it.message))
                },
                work = { saveStock(service, id, typed) },
            ) ?: return) {
                is StockAdjusted.Saved -> {
                    saved(adjusted.toast, id)
                    closePanel()
                }
                is StockAdjusted.Refused -> editor.draw(adjusted.form)
                // Deleted between report and save — name it on the sheet.
                is StockAdjusted.NotFound ->
                    editor.errors = FormErrors(l("items_cannot_find_item"))
            }
        } finally {
            editor.saving = false
        }
    }

    /**
     * Goes to a page of the history sheet; a missing card leaves the sheet
     * as it was.
     */
    suspend fun historyPage(state: StockHistoryState, location: Long, offset: Long) {
        val service = this.service ?: return
        val card = state.card
        val found = work.run(
            work = { loadStockHistoryPage(service, card, location, offset) },
        ) ?: return
        // A null page keeps the card already on the sheet.
        found.value?.let { state.card = it }
    }

    /** Saves the bulk sheet. */
    suspend fun saveBulk(editor: BulkEditorState) {
        val service = this.service ?: return
        if (editor.saving) return
        editor.saving = true
        try {
            val typed = editor.typed()
            val ids = editor.form.itemIds
            when (val outcome = work.run(
                onProblem = {
                    editor.errors = FormErrors(title = it.title, lines = listOf(it.message))
                },
                work = { saveBulkItems(service, ids, typed) },
            ) ?: return) {
                is BulkSaved.Saved -> {
                    // The first saved id is highlighted. An empty result leaves no highlight.
                    saved(outcome.toast, outcome.itemIds.firstOrNull())
                    closePanel()
                }
                is BulkSaved.Refused -> editor.draw(outcome.form)
            }
        } finally {
            editor.saving = false
        }
    }

    // ── VAT / withholding exemption ──────────────────────────────────────
    //
    // The single-item VAT calls share one runner, [vatRun].

    /** Runs a vat call against the service, writing its problem into the
     *  editor's own error panel. */
    private suspend fun <T> vatRun(
        editor: ItemEditorState,
        call: suspend (ItemsService) -> T,
    ): T? {
        val service = this.service ?: return null
        // VAT calls have their own busy flag, so they cannot overlap each other but do not wait on
        // a running item save.
        if (editor.vatBusy) return null
        editor.vatBusy = true
        try {
            // Null when the call fails or the editor is busy. Callers treat null as nothing to
            // show.
            return work.run(
                onProblem = {
                    editor.errors = FormErrors(title = it.title, lines = listOf(it.message))
                },
                work = { call(service) },
            )
        } finally {
            editor.vatBusy = false
        }
    }

    /** Shows the answer's notice in the editor. */
    private fun shown(editor: ItemEditorState, outcome: VatExemptShown?) = when (outcome) {
        is VatExemptShown.Shown -> editor.showVat(outcome.notice)
        // Nothing is offered — the menu has nothing left.
        is VatExemptShown.NotOffered -> editor.showVat(null)
        null -> Unit
    }

    /** Asks the service for the item's VAT exemption notice. */
    suspend fun vatAsk(editor: ItemEditorState) {
        // An item without an id has nothing to ask about, so no call is made.
        val id = editor.form.itemId ?: return
        shown(editor, vatRun(editor) { it.vatAsk(id) })
    }

    /** Cancels the item's VAT exemption. */
    suspend fun vatCancel(editor: ItemEditorState) {
        val id = editor.form.itemId ?: return
        shown(editor, vatRun(editor) { vatCancel(it, id) })
    }

    /**
     * Writes the chosen exemption: made applies the new form and reloads the
     * list, choose shows the selectable answers, refused and not-suggestion
     * name why the save did not go through, not-offered closes the menu.
     */
    suspend fun vatMake(editor: ItemEditorState) {
        val id = editor.form.itemId ?: return
        val choice = editor.vatChoice
        when (val made = vatRun(editor) { vatMakeDone(it, id, choice) }) {
            is VatExemptMade.Made -> {
                work.toast(made.toast)
                // The current step is kept across the redraw so the editor stays where it was. A
                // blank form in [saveItem] is sent to step 0 instead.
                val step = editor.steps.current
                editor.draw(made.form)
                editor.steps.show(step)
                load()
            }
            is VatExemptMade.Choose -> editor.showVat(made.notice)
            is VatExemptMade.Refused ->
                editor.errors = FormErrors(ModuleWords.said(made.toast.parts))
            is VatExemptMade.NotSuggestion -> {
                editor.errors = FormErrors(ModuleWords.said(made.toast.parts))
                editor.showVat(made.notice)
            }
            is VatExemptMade.NotOffered -> editor.showVat(null)
            null -> Unit
        }
    }

    /**
     * Dismisses the item's VAT suggestion, or asks for it again ([again]).
     */
    suspend fun vatDismiss(editor: ItemEditorState, again: Boolean = false) {
        val id = editor.form.itemId ?: return
        when (val outcome = vatRun(editor) { vatDismissDone(it, again, id) }) {
            is VatExemptChanged.Changed -> {
                editor.showVat(outcome.notice)
                outcome.toast?.let { work.toast(it) }
                load()
            }
            is VatExemptChanged.NotOffered -> editor.showVat(null)
            null -> Unit
        }
    }

    /** Opens the bulk VAT exemption panel for the selection when the
     *  service shows a form for it. */
    suspend fun vatBulk(ids: List<Long>) {
        val service = this.service ?: return
        if (ids.isEmpty()) return
        val shown = work.run(work = { vatBulkShown(service, ids) }) ?: return
        // Any other answer shows nothing and opens no panel.
        if (shown is VatExemptBulkShown.Shown) show(ItemsPanel.VatBulk(VatBulkState(shown.form)))
    }

    /**
     * Writes the bulk panel's chosen answer to the selection.
     * Made closes the panel and reloads; not-offered closes the panel;
     * refused redraws the form.
     */
    suspend fun saveVatBulk(editor: VatBulkState) {
        val service = this.service ?: return
        if (editor.saving) return
        editor.saving = true
        try {
            val ids = editor.form.itemIds
            val all = editor.all
            val choice = editor.choice
            when (val made = work.run(
                onProblem = {
                    editor.errors = FormErrors(title = it.title, lines = listOf(it.message))
                },
                work = { saveVatBulkDone(service, ids, all, choice) },
            ) ?: return) {
                is VatExemptBulkMade.Made -> {
                    // The panel is hidden before the toast and the reload run.
                    closePanel()
                    saved(made.toast, made.itemIds.firstOrNull())
                }
                is VatExemptBulkMade.Refused -> editor.draw(made.form)
                is VatExemptBulkMade.NotOffered -> closePanel()
            }
        } finally {
            editor.saving = false
        }
    }
}
