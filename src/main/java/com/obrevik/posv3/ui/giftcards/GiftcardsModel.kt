/*
 * Holds the Compose-observable state for a giftcard list screen and its editor panel, with all
 * data fetched through a service obtained for the session. open must run first, because every
 * other action returns quietly while service is null. Actions that change the list copy query,
 * often resetting offset to 0, and then call load. A null result from work.run ends an action
 * early, and some actions store a retry lambda that tryAgain replays.
 */
package com.obrevik.posv3.ui.giftcards

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.GiftcardSaved
import com.obrevik.pos.core.GiftcardsList
import com.obrevik.pos.core.GiftcardsQuery
import com.obrevik.pos.core.GiftcardsScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageWork

class GiftcardsModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<GiftcardsService?>(null)
        private set
    var screen by mutableStateOf<GiftcardsScreen?>(null)
        private set
    var list by mutableStateOf<GiftcardsList?>(null)
        private set
    var query by mutableStateOf(GiftcardsQuery())
        private set

    var typed by mutableStateOf("")
    val selection = ListSelection()
    var highlight by mutableStateOf<Long?>(null)

    var editor by mutableStateOf<GiftcardEditorState?>(null)
        private set
    var panelOpen by mutableStateOf(false)
        private set

    suspend fun open() {
        // The retry lambda restarts open from the beginning, so either failed step is repeated.
        val svc = work.run(retry = { open() }) { GiftcardsService.forSession(session) } ?: return
        service = svc
        screen = work.run(retry = { open() }) { svc.screen() } ?: return
        load()
    }

    suspend fun load() {
        val svc = service ?: return
        val q = query
        val loaded = work.run(retry = { load() }) { svc.list(q) } ?: return
        // If another search, sort or page call changed query during the fetch, this result is
        // stale and is dropped.
        if (query != q) return
        list = loaded
        // Limit and offset are copied back from the response, so the query matches the page
        // actually returned.
        query = query.copy(limit = loaded.limit, offset = loaded.offset)
    }

    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(search = text, offset = 0L)
        load()
    }

    suspend fun pageSize(size: Long) {
        // Compares against the last loaded list's limit, not the query's limit.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0L)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    suspend fun sort(key: String) {
        val current = list
        // If the list is already sorted ascending by the same key, the order flips to "desc". A
        // different key, a descending list or no list at all gives "asc".
        val order = if (current != null && current.sorted && current.sort == key && current.order == "asc") "desc" else "asc"
        query = query.copy(sort = key, order = order, offset = 0L)
        load()
    }

    suspend fun clear() {
        typed = ""
        // Only the page size survives; search, sort and offset go back to GiftcardsQuery defaults.
        query = GiftcardsQuery(limit = query.limit)
        load()
    }

    suspend fun tryAgain() {
        work.problem = null
        val again = work.retry
        work.retry = null
        // Problem and stored retry are cleared first, but nothing reruns once work.refused is set.
        if (work.refused != null) return
        when {
            again != null -> again()
            service == null -> open()
            else -> load()
        }
    }

    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        // No retry lambda is stored here, so tryAgain after a failed delete falls back to open or
        // load.
        val gone = work.run { svc.delete(ids) } ?: return
        work.toast(gone.toast)
        load()
    }

    suspend fun edit(giftcardId: Long?) {
        val svc = service ?: return
        val form = work.run { svc.form(giftcardId) } ?: return
        editor = GiftcardEditorState(form)
        panelOpen = true
    }

    fun closePanel() {
        panelOpen = false
    }

    suspend fun suggestCustomers(term: String): List<Option<String>> {
        val svc = service ?: return emptyList()
        return svc.suggestCustomers(term).map { Option(it.personId.toString(), it.label) }
    }

    suspend fun save(e: GiftcardEditorState) {
        val svc = service ?: return
        // Ignores a second submit while one is running; the finally block clears the flag even if
        // an exception is thrown.
        if (e.saving) return
        e.saving = true
        try {
            val typed = e.typed()
            when (
                val result = work.run(
                    onProblem = { e.errors = FormErrors(it.title, listOf(it.message)) },
                ) {
                    svc.save(e.form.giftcardId, typed)
                }
            ) {
                null -> Unit
                is GiftcardSaved.Saved -> {
                    closePanel()
                    work.toast(result.toast)
                    // The reloaded list can then mark the saved card by its id.
                    highlight = result.giftcardId
                    load()
                }
                is GiftcardSaved.Refused -> {
                    // On refusal the editor is redrawn from the returned form, and the toast note
                    // becomes the error title above any existing error lines.
                    e.draw(result.form)
                    val note = result.toast
                    if (note != null) e.errors = FormErrors(ModuleWords.said(note.parts), e.errors?.lines ?: emptyList())
                }
            }
        } finally {
            e.saving = false
        }
    }
}
