package com.obrevik.posv3.ui.notices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.NoticeSaved
import com.obrevik.pos.core.NoticesList
import com.obrevik.pos.core.NoticesQuery
import com.obrevik.pos.core.NoticesScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.PageWork

/**
 * State and loading for Notices: page-load / search / paging / sort / refresh,
 * plus multi-select delete and the add/edit editor. Mutations go only through
 * [service].
 */
internal class NoticesModel(val session: Session, val work: PageWork) {

    var service: NoticesService? by mutableStateOf(null)
        private set
    var screen: NoticesScreen? by mutableStateOf(null)
        private set
    var list: NoticesList? by mutableStateOf(null)
        private set
    var query: NoticesQuery by mutableStateOf(
        NoticesQuery()
    )
        private set

    /** The text typed in the filter box. */
    var typed: String by mutableStateOf("")
    val selection = ListSelection()

    /** The notice to highlight. */
    var highlight: Long? by mutableStateOf(null)

    // ---- the add/edit modal ------------------------------------------------
    var editor: NoticeEditorState? by mutableStateOf(null)
        private set
    var editorOpen by mutableStateOf(false)
        private set

    /** Read-only when the screen says so. */
    val readOnly: Boolean get() = screen?.readOnly == true

    /** First load: resolve the data source + access, then open the page. */
    suspend fun open() {
        // Each step retries the whole open. A failed step leaves service or screen unset and stops
        // here.
        val opened = work.run(retry = { open() }) { NoticesService.forSession(session) } ?: return
        service = opened
        screen = work.run(retry = { open() }) { opened.screen() } ?: return
        load()
    }

    /** Load the current page. */
    suspend fun load() {
        val svc = service ?: return
        // The request uses the query as it stands here, even if the query changes while the call
        // is suspended.
        val q = query
        val got = work.run(retry = { load() }) { svc.list(q) } ?: return
        if (query != q) return
        list = got
        // Keep the server's paging in the query.
        query = query.copy(limit = got.limit, offset = got.offset)
    }

    /** Apply a filter (resets to page 1). */
    suspend fun search(value: String) {
        // Repeating the current filter text skips the reload.
        if (value == query.search) return
        query = query.copy(search = value, offset = 0L)
        load()
    }

    /** Change page size (resets to page 1). */
    suspend fun pageSize(limit: Long) {
        // Compares against the limit the server returned, not the one requested.
        if (limit == list?.limit) return
        query = query.copy(limit = limit, offset = 0L)
        load()
    }

    /** Move to a page window. */
    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Toggle sort by a column: asc ↔ desc; new column defaults asc (resets to page 1). */
    suspend fun sort(column: String) {
        val l = list
        // Sort order example: if the list is sorted by "name" ascending, sorting by "name" again
        // gives descending. Any other case gives ascending: descending, unsorted, no list yet, or
        // a different column.
        val order = if (l != null && l.sorted && l.sort == column && l.order == "asc") "desc" else "asc"
        query = query.copy(sort = column, order = order, offset = 0L)
        load()
    }

    /** Clear all filters (limit kept; everything else back to defaults). */
    suspend fun clear() {
        typed = ""
        query = NoticesQuery(limit = query.limit)
        load()
    }

    /** Re-run the failed work (clears the problem; falls back to open or load). */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        // Once access is refused, nothing is re-run. The problem and the stored retry are still
        // cleared.
        if (work.refused != null) return
        if (retry != null) retry() else if (service == null) open() else load()
    }

    // ---- selection + mutations --------------------------------------------

    /** Delete the given notices, toast, and refresh. */
    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        // An empty selection makes no service call and no refresh.
        if (ids.isEmpty()) return
        val d = work.run { svc.delete(ids) } ?: return
        work.toast(d.toast)
        load()
    }

    /** Open the editor for an existing notice or a new one. */
    suspend fun edit(noticeId: Long?) {
        val svc = service ?: return
        val loaded = work.run { svc.form(noticeId) } ?: return
        editor = NoticeEditorState(loaded)
        editorOpen = true
    }

    fun closeEditor() {
        editorOpen = false
    }

    /** Submit the editor. Saved closes + refreshes; Refused shows the messages
     *  inline; a failure is shown in the editor's errors. */
    suspend fun save(editor: NoticeEditorState) {
        val svc = service ?: return
        // Blocks a second submit while one is still running. The finally block clears the flag on
        // every exit, including the early return when the call fails.
        if (editor.saving) return
        editor.saving = true
        try {
            val typed = editor.typed()
            val id = editor.form.noticeId
            val outcome = work.run(onProblem = { problem ->
                editor.errors = FormErrors(problem.title, listOf(problem.message))
            }) { svc.save(id, typed) } ?: return   // failed: shown via onError
            when (outcome) {
                is NoticeSaved.Saved -> {
                    // This only hides the modal. The editor state stays in place until the next
                    // edit replaces it.
                    closeEditor()
                    work.toast(outcome.toast)
                    highlight = outcome.noticeId
                    load()
                }
                is NoticeSaved.Refused -> editor.refused(outcome)
            }
        } finally {
            editor.saving = false
        }
    }
}
