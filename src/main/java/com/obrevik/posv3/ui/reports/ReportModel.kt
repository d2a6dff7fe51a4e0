package com.obrevik.posv3.ui.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ReportColumn
import com.obrevik.pos.core.ReportLines
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRows
import com.obrevik.pos.core.ReportRowsQuery
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import java.util.concurrent.ConcurrentHashMap

/**
 * The state for one browsable report: the open page, the segments it is opened with, the query the
 * rows answer to, and the one problem line the screen shows. Every remote call runs under [PageWork].
 */
class ReportModel(
    val session: Session,
    val work: PageWork,
    /** The report name; also part of the key for the stored column choice. */
    val report: String,
    segments: List<String>,
) {
    /** The segments sent when opening; replaced by the page's own segments once it opens. */
    var segments by mutableStateOf(segments); private set
    var service by mutableStateOf<ReportsService?>(null); private set
    var page by mutableStateOf<ReportPage?>(null); private set
    var rows by mutableStateOf<ReportRows?>(null); private set
    var query by mutableStateOf(ReportRowsQuery()); private set
    var loading by mutableStateOf(true); private set
    /** The problem line when opening failed or loading rows was refused. */
    var failed by mutableStateOf<String?>(null); private set

    val lines = mutableStateMapOf<String, ReportLines>()
    /** The shown columns, kept per (person, report) for the life of the process. Replaced, never
     *  mutated — the store and Compose both read it as a snapshot. */
    var shown by mutableStateOf<Set<String>>(emptySet()); private set

    /** Resolves the service when there is none yet, opens the report and loads its rows. */
    suspend fun open() {
        loading = true
        try {
            // The service is resolved only once. A null from the work means the call did not
            // finish, so the model stops there, and the finally block still clears loading. The
            // retry re-runs the whole open.
            val s = service ?: work.run(again = { open() }) { ReportsService.forSession(session) } ?: return
            service = s
            // The segments are captured before the call, because the open answer replaces them.
            val asked = segments
            val opened = work.run(again = { open() }) { s.open(report, asked) } ?: return
            page = opened
            // Keep the segments the page answers under.
            segments = opened.segments
            // The lines and rows from any earlier page are dropped before the new page's state is
            // applied. The problem line is cleared when the page reports no failure.
            lines.clear()
            rows = null
            failed = opened.failed?.let { said(it.parts) }
            shown = chosen(opened)
            // A refused or failed page keeps no rows and sends no rows query.
            if (opened.refused != null || opened.failed != null) return
            query = ReportRowsQuery(opened.token, report = report, segments = opened.segments)
            loadRows()
        } finally {
            loading = false
        }
    }

    /** Reloads the rows for the current query. A refusal clears the rows and sets [failed]; otherwise
     *  the query takes the answer's token, sorts and window, and a fresh answer updates the page. */
    suspend fun loadRows() {
        val s = service ?: return
        val asked = query
        val answer = work.run(again = { loadRows() }) { s.rows(asked) } ?: return
        lines.clear()
        val refusal = answer.refused
        if (refusal != null) {
            failed = said(refusal.parts)
            rows = null
            return
        }
        rows = answer
        // Sort and order are emptied so that a later reload does not send the same sort request
        // again.
        query = query.copy(
            token = answer.token,
            sort = "",
            order = "",
            sorts = answer.sorts,
            limit = answer.limit,
            offset = answer.offset,
        )
        // A fresh answer carries a new token and summary for the page.
        if (answer.fresh) page = page?.copy(token = answer.token, summary = answer.summary)
    }

    /** Applies `(old, new)` segment pairs in one step, each placed by the page's `layout`, and reopens
     *  when the segments changed. */
    suspend fun change(changes: Array<Pair<String, String>>) {
        val from = page ?: return
        val next = from.segments.toMutableList()
        for ((old, fresh) in changes) {
            val slot = from.layout.indexOf(old)
            // indexOf gives -1 for a segment absent from the layout. A layout slot beyond the
            // current segments is skipped as well.
            if (slot !in next.indices) continue   // not in the layout: skipped
            next[slot] = fresh
        }
        // Identical segments do not reopen the page.
        if (next == from.segments) return
        segments = next
        open()
    }

    /** Sorts by [key]; sorting again by the same key while it is ascending turns it descending. */
    suspend fun sort(key: String) {
        val state = rows ?: return
        // Only a second sort on the same ascending key turns it descending. Any other key, or a
        // descending one, sorts ascending.
        val order = if (state.sorted && state.sort == key && state.order == "asc") "desc" else "asc"
        query = query.copy(sort = key, order = order, sorts = state.sorts, limit = state.limit, offset = state.offset)
        loadRows()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        loadRows()
    }

    suspend fun pageSize(size: Long) {
        // With no rows yet, the size is always applied. The offset goes back to 0 because the old
        // offset may lie past the end under the new size.
        rows?.let { if (size == it.limit) return }
        query = query.copy(limit = size, offset = 0L)
        loadRows()
    }

    /** Closes an open lines row, or loads it. When no lines come back, the rows are reloaded without
     *  a token. */
    suspend fun toggleLines(uid: String) {
        if (lines.remove(uid) != null) return
        val s = service ?: return
        val token = rows?.token ?: return
        // The result is wrapped so that an empty lines answer can be told apart from the work's
        // own null, which means the call did not finish.
        val landed = work.run {
            val result = s.lines(token, uid)
            Answer(result)
        } ?: return
        landed.value?.let {
            lines[uid] = it
            return
        }
        query = query.copy(token = 0L)
        loadRows()
    }

    /** Shows or hides one column; the last shown column cannot be hidden. */
    fun toggleColumn(key: String) {
        if (page == null) return
        val next = if (key in shown) {
            if (shown.size > 1) shown - key else shown
        } else {
            shown + key
        }
        shown = next
        Chosen[chosenKey()] = next
    }

    /** The page's columns that are currently shown. */
    fun columns(): List<ReportColumn> = page?.columns.orEmpty().filter { it.key in shown }

    /** Clears the current problem and re-runs the failed call, or reopens when there is none. Does
     *  nothing when the work has been refused. */
    suspend fun tryAgain() {
        work.problem = null
        // The retry is taken and cleared before it runs, so the re-run can register its own.
        val retry = work.retry
        work.retry = null
        if (work.refused != null) return
        retry?.invoke() ?: open()
    }

    /** The key of the stored column choice: person and report. */
    private fun chosenKey() = "${session.person.id}/$report"

    /** The stored choice limited to the columns the page returns; when that is empty, the page's
     *  visible columns, or all of them when none is visible. The result is stored. */
    private fun chosen(p: ReportPage): Set<String> {
        val returned = p.columns.map { it.key }.toSet()
        // Stored keys the page no longer returns are dropped.
        val stored = Chosen[chosenKey()]?.filter { it in returned }?.toSet()
        if (!stored.isNullOrEmpty()) return stored
        // For example, columns a (visible) and b give {a}. When none is visible, the result is {a,
        // b}.
        val defaults = p.columns.filter { it.visible }.map { it.key }.toSet().ifEmpty { returned }
        Chosen[chosenKey()] = defaults
        return defaults
    }

    companion object {
        /** Column choices per (person, report) for the life of the process, shared by all models. */
        private val Chosen = ConcurrentHashMap<String, Set<String>>()
    }
}
