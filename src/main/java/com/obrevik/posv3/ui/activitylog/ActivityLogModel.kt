/*
 * Holds the observable state of the activity log screen and turns user actions into list requests
 * against an ActivityLogService. open() must run first: it creates the service, fetches the screen
 * description, sets the query to today and loads the first page. Each chooser replaces the
 * immutable query, usually resetting offset to 0, then calls load(), which fetches the list and
 * adopts the query the server echoes back. Every request goes through ask(), which registers a
 * retry target with PageWork and turns a Forbidden refusal into a problem that tryAgain() will not
 * retry.
 */
package com.obrevik.posv3.ui.activitylog

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ActivityCsv
import com.obrevik.pos.core.ActivityLogList
import com.obrevik.pos.core.ActivityLogQuery
import com.obrevik.pos.core.ActivityLogScreen
import com.obrevik.pos.core.ActivityRow
import com.obrevik.pos.core.PosException
import com.obrevik.posv3.Words
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageToast
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.ProblemKind

// =====================================================================
// Screen state + the fetch / sort / page / filter / export / retry logic.

internal class ActivityLogModel(
    val session: Session,
    val work: PageWork,
) {
    var service by mutableStateOf<ActivityLogService?>(null); private set
    var screen by mutableStateOf<ActivityLogScreen?>(null); private set
    var list by mutableStateOf<ActivityLogList?>(null); private set
    /**
     * Always replaced with a copy, never mutated, so load() can spot a newer query by equality.
     */
    var query by mutableStateOf(ActivityLogQuery()); private set

    /** Text typed ahead of the filters. */
    var typed by mutableStateOf("")

    /** The open Details row. */
    var detail by mutableStateOf<ActivityRow?>(null); private set

    /** Whether the Details dialog is open. */
    var detailOpen by mutableStateOf(false); private set

    /** The label key of the preset range matching the query's days, or null. */
    val range: String?
        get() = screen?.dateRanges?.firstOrNull {
            // Both ends must match, so custom days that only overlap a preset give null.
            it.from == query.startDate && it.to == query.endDate
        }?.labelKey

    /**
     * Returns null on any failure, so callers stop with ?: return; failures other than Forbidden
     * are left to work.run.
     */
    private suspend fun <T> ask(
        again: (suspend () -> Unit)? = null,
        call: suspend () -> T,
    ): T? {
        // Set inside the block but applied after work.run returns, so the refusal overrides
        // whatever work.run recorded.
        var refused: PageProblem? = null
        val answer = work.run(retry = again) {
            try {
                call()
            } catch (e: PosException.Forbidden) {
                // A dead end, not a network problem: Again cannot fix it.
                refused = PageProblem(
                    title = Words.label(e.key, Words.t("problem_forbidden")),
                    fix = Words.t("fix_no_permission_owner"),
                    kind = ProblemKind.NoAccess,
                    again = false,
                )
                null
            }
        }
        // The refusal replaces any ordinary problem and closes Details; tryAgain() then refuses to
        // retry.
        refused?.let { work.refused = it; work.problem = null; detailOpen = false }
        return answer
    }

    suspend fun open() {
        // Retrying from either step reruns the whole open sequence, rebuilding the service.
        val s = ask(again = ::open) { ActivityLogService.forSession(session) } ?: return
        service = s
        val scr = ask(again = ::open) { s.screen() } ?: return
        screen = scr
        // A screen that is not ready still loads; the warning offers no fix and no retry.
        work.warning = if (!scr.ready)
            PageProblem(title = l("rpos_activity_not_ready"), fix = "", again = false)
        else null
        query = ActivityLogQuery(startDate = scr.today, endDate = scr.today)
        load()
    }

    /** Refetch the current window; a [ask] failure leaves it on screen. */
    suspend fun load() {
        val s = service ?: return
        val q = query
        val result = ask(again = ::load) { s.list(q) } ?: return
        // Drops a stale result: if another action changed the query while this request was out,
        // that action's own load() sets the list.
        if (query != q) return
        list = result
        // Adopt the query the server echoes back.
        query = query.copy(
            startDate = result.startDate,
            endDate = result.endDate,
            person = result.person?.toString() ?: "",
            group = result.group,
            limit = result.limit,
            offset = result.offset,
        )
    }

    suspend fun chooseRange(key: String) {
        val r = screen?.dateRanges?.firstOrNull { it.labelKey == key } ?: return
        query = query.copy(startDate = r.from, endDate = r.to, offset = 0)
        load()
    }

    suspend fun chooseDays(start: String, end: String) {
        if (start == query.startDate && end == query.endDate) return
        query = query.copy(startDate = start, endDate = end, offset = 0)
        load()
    }

    suspend fun choosePerson(person: String) {
        if (person == query.person) return
        query = query.copy(person = person, offset = 0)
        load()
    }

    suspend fun chooseGroup(group: String) {
        if (group == query.group) return
        query = query.copy(group = group, offset = 0)
        load()
    }

    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(search = text, offset = 0)
        load()
    }

    suspend fun sort(key: String) {
        val current = list
        // Only a repeat on a column already sorted ascending flips to descending; e.g. asc on
        // "time", sort("time") gives desc, sort("time") again gives asc, sort("user") gives asc.
        val nextOrder = if (current?.sorted == true && current.sort == key &&
            current.order == "asc"
        ) "desc" else "asc"
        query = query.copy(sort = key, order = nextOrder, offset = 0)
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    suspend fun pageSize(size: Long) {
        // Compared with the limit the server returned, not the query's, so a limit the server
        // adjusted still counts.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0)
        load()
    }

    suspend fun clear() {
        typed = ""
        val today = screen?.today ?: ""
        // Keeps the page size; every other filter, the sort and the offset go back to defaults,
        // with today as the range.
        query = ActivityLogQuery(startDate = today, endDate = today, limit = query.limit)
        load()
    }

    /**
     * Retry the failed request, unless the failure refused access.
     */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        // The stored retry is cleared first, so each retry runs once; with none stored it reopens
        // or reloads depending on whether a service exists.
        if (work.refused != null) return
        if (retry != null) retry()
        else if (service == null) open() else load()
    }

    /**
     * Export the matching activities as CSV, with limit and offset cleared.
     *
     * Returns the CSV, or null when it fails. A success reloads the list.
     */
    suspend fun exportCsv(): ActivityCsv? {
        val s = service ?: return null
        val asked = query.copy(limit = 0, offset = 0)
        // No retry target is given, so after a failed export tryAgain() falls back to load().
        val csv = ask { s.exportCsv(asked) } ?: return null
        load()
        return csv
    }

    /**
     * Export to CSV, then share the result.
     *
     * Shares only after a successful export; the outcome is shown as a toast.
     */
    suspend fun shareCsv(context: Context) {
        val csv = exportCsv() ?: return
        // Share errors are caught here and shown as a failure toast, using the exception's class
        // name when it has no message.
        work.toast = try {
            CsvShare.share(context, csv)
            PageToast(Words.t("al_csv_ready", csv.rows, csv.fileName), true)
        } catch (e: Exception) {
            PageToast(
                Words.t("al_csv_failed", e.message ?: e.javaClass.simpleName),
                false,
            )
        }
    }

    fun showDetail(row: ActivityRow) {
        detail = row
        detailOpen = true
    }

    /**
     * Leaves detail set; showDetail() overwrites it next time.
     */
    fun closeDetail() { detailOpen = false }
}
