/*
 * Holds the Compose state and actions for the cashups page. `open()` obtains the service and the
 * screen description, then loads today's summary and the list. Every later action returns early
 * until the service is set. Actions that change the query reset its offset and call `load()`,
 * which drops answers for a query that has since changed. The opening, closing and full editors
 * share one pattern: a `saving` flag blocks a second submit, and an `asked` stamp, also bumped by
 * `closePanel()`, discards redraw answers that newer input has overtaken. `view` switches between
 * the list, a slip and a readings sub-model.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.CashupFormResult
import com.obrevik.pos.core.CashupSaved
import com.obrevik.pos.core.CashupSlip
import com.obrevik.pos.core.CashupsList
import com.obrevik.pos.core.CashupsQuery
import com.obrevik.pos.core.CashupsScreen
import com.obrevik.pos.core.CashupsToday
import com.obrevik.pos.core.CloseShiftResult
import com.obrevik.pos.core.OpenShiftResult
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageProblem
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.pageProblemOf
import com.obrevik.posv3.ui.readings.ReadingsModel
import java.util.concurrent.CancellationException

class CashupsModel(
    val session: Session,
    val work: PageWork,
) {
    /**
     * Stays null until `open()` succeeds, so every suspend action that needs it does nothing
     * before then.
     */
    var service by mutableStateOf<CashupsService?>(null)
        private set

    var screen by mutableStateOf<CashupsScreen?>(null)
        private set

    var today by mutableStateOf<CashupsToday?>(null)
        private set

    var list by mutableStateOf<CashupsList?>(null)
        private set

    var query by mutableStateOf(CashupsQuery())
        private set

    /**
     * Holds the `labelKey` of the chosen date range; `clear()` puts this default back.
     */
    var range by mutableStateOf("datepicker_today")
        private set

    var typed by mutableStateOf("")

    val selection = ListSelection()

    /**
     * Set to the id returned by a successful open, close or save.
     */
    var highlight by mutableStateOf<Long?>(null)

    var view by mutableStateOf<CashupsView>(CashupsView.Main)
        private set

    var opening by mutableStateOf<OpeningEditorState?>(null)
        private set

    var closing by mutableStateOf<ClosingEditorState?>(null)
        private set

    var editor by mutableStateOf<CashupEditorState?>(null)
        private set

    var panel by mutableStateOf<CashupPanel?>(null)
        private set

    var slip by mutableStateOf<CashupSlip?>(null)
        private set

    var slipRead by mutableStateOf(false)
        private set

    var slipProblem by mutableStateOf<PageProblem?>(null)
        private set

    var readings by mutableStateOf<ReadingsModel?>(null)
        private set

    /**
     * The order matters: `range()`, `filters()` and `openReading()` read `screen`, and
     * `loadToday()` and `load()` need `service`. A null from `work.run` stops the sequence at that
     * step.
     */
    suspend fun open() {
        val svc = work.run(again = { open() }) { CashupsService.forSession(session) } ?: return
        service = svc
        val shown = work.run(again = { open() }) { svc.screen() } ?: return
        screen = shown
        loadToday()
        load()
    }

    suspend fun refresh() {
        loadToday()
        load()
    }

    suspend fun loadToday() {
        val svc = service ?: return
        val value = work.run(again = { loadToday() }) { svc.today() } ?: return
        today = value
    }

    suspend fun chooseBranch(value: String) {
        val svc = service ?: return
        val id = value.toLongOrNull() ?: return
        if (value == today?.branch?.value) return
        val shown = work.run { svc.chooseBranch(id) } ?: return
        today = shown
    }

    /**
     * The query is captured before the call; if it changed while the call was running, the answer
     * belongs to an older query and is dropped. For example, searching "a" and then "ab" means the
     * answer for "a" never replaces the list.
     */
    suspend fun load() {
        val svc = service ?: return
        val asked = query
        val value = work.run(again = { load() }) { svc.list(asked) } ?: return
        if (query != asked) return
        list = value
        // Copies back the limit and offset the answer reports, so later paging starts from what
        // the core actually used.
        query = query.copy(
            limit = value.limit,
            offset = value.offset,
        )
    }

    suspend fun search(text: String) {
        if (text == query.search) return
        query = query.copy(
            search = text,
            offset = 0,
        )
        load()
    }

    suspend fun pageSize(size: Long) {
        // Skips the reload only when a list is loaded and already uses this limit; with no list
        // yet it always reloads.
        if (list != null && size == list?.limit) return
        query = query.copy(
            limit = size,
            offset = 0,
        )
        load()
    }

    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /**
     * Toggles the direction only when the loaded list is already sorted ascending by the same key.
     * For example, calls on "date" give asc, then desc, then asc again; a new key always starts
     * asc.
     */
    suspend fun sort(key: String) {
        val current = list
        val next = if (
            current?.sorted == true &&
                current.sort == key &&
                current.order == "asc"
        ) {
            "desc"
        } else {
            "asc"
        }
        query = query.copy(
            sort = key,
            order = next,
            offset = 0,
        )
        load()
    }

    suspend fun range(key: String) {
        val rows = screen?.dateRanges ?: return
        // An unknown range key changes nothing and does not reload.
        val option = rows.firstOrNull { it.labelKey == key } ?: return
        range = key
        query = query.copy(
            startDate = option.from,
            endDate = option.to,
            offset = 0,
        )
        load()
    }

    suspend fun filters(on: Set<String>) {
        val rows = screen?.filters
        // With a loaded screen, only filter keys the screen offers are kept, in the screen's
        // order. For example, `on = {"b","x"}` with screen filters a and b gives `["b"]`. Without
        // a screen, the set is passed through as is.
        val next = if (screen != null && rows != null) {
            rows.map { it.key }.filter { it in on }
        } else {
            on.toList()
        }
        query = query.copy(
            filters = next,
            offset = 0,
        )
        load()
    }

    suspend fun chooseStatus(status: String?) {
        // A list without a status counts as "active", so `chooseStatus("active")` does not reload
        // in that case.
        if (status == (list?.status ?: "active")) return
        query = query.copy(
            // A null status asks for the core's default list, the query's empty status.
            status = status.orEmpty(),
            offset = 0,
        )
        load()
    }

    suspend fun clear() {
        typed = ""
        range = "datepicker_today"
        // Only the page size survives a clear; search, dates, sort, filters and status return to
        // the query defaults.
        query = CashupsQuery(
            limit = query.limit,
        )
        load()
    }

    /**
     * The problem and the stored retry are cleared first, so a refused page drops its retry.
     * Otherwise the stored retry runs; failing that, `open()` runs if the first load never
     * finished, or `refresh()` if it did.
     */
    suspend fun tryAgain() {
        work.problem = null
        val retry = work.retry
        work.retry = null
        if (work.refused != null) return
        if (retry != null) {
            retry()
        } else if (service == null || screen == null) {
            open()
        } else {
            refresh()
        }
    }

    /**
     * An empty id list makes no call. On success the selection is cleared, and both today and the
     * list reload.
     */
    suspend fun delete(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        val outcome = work.run { svc.delete(ids) } ?: return
        work.toast(outcome.toast)
        selection.clear()
        refresh()
    }

    suspend fun restore(ids: List<Long>) {
        val svc = service ?: return
        if (ids.isEmpty()) return
        val outcome = work.run { svc.restore(ids) } ?: return
        work.toast(outcome.toast)
        selection.clear()
        refresh()
    }

    suspend fun startOpening() {
        val svc = service ?: return
        val form = work.run { svc.openingForm() } ?: return
        opening = OpeningEditorState(form)
        panel = CashupPanel.Opening
    }

    /**
     * Ignores a blocked form or a submit already in progress. `saving` is reset in `finally`, so a
     * failure or cancellation does not leave the form locked.
     */
    suspend fun verifyOpening(state: OpeningEditorState) {
        val svc = service ?: return
        if (state.form.blocked != null || state.saving) return
        state.saving = true
        try {
            when (
                val result = work.run(
                    onProblem = {
                        state.errors = FormErrors(
                            it.title,
                            listOf(it.message),
                        )
                    },
                ) { svc.openShift(state.amount) }
            ) {
                is OpenShiftResult.Opened -> {
                    closePanel()
                    work.toast(result.toast)
                    highlight = result.cashupId
                    refresh()
                }

                is OpenShiftResult.Refused -> state.draw(result.form)

                null -> {}
            }
        } finally {
            state.saving = false
        }
    }

    suspend fun startClosing(cashupId: Long) {
        val svc = service ?: return
        // Non-positive ids are ignored without a request.
        if (cashupId <= 0) return
        val form = work.run { svc.closingForm(cashupId, null) } ?: return
        closing = ClosingEditorState(form)
        panel = CashupPanel.Closing
    }

    /**
     * Sends the typed values only when their key differs from the key of what is already drawn.
     * The service is called directly, not through `work`, so a failed redraw is silently skipped,
     * while cancellation is still rethrown.
     */
    suspend fun redrawClosing(state: ClosingEditorState) {
        val svc = service ?: return
        val id = state.form.cashupId ?: return
        if (state.saving) return
        val value = state.typed()
        val key = state.keyOf(value)
        if (key == state.drawnKey) return
        // Each request gets a stamp so that answers overtaken by newer typing are dropped.
        val stamp = state.asked + 1
        state.asked = stamp
        val next = try {
            svc.closingForm(id, value)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            return
        }
        // For example, with `asked` at 3 this request takes 4; if more typing starts request 5
        // before 4 answers, 4 is dropped. It is also dropped if a save began or the typed values
        // changed.
        if (
            stamp != state.asked ||
            state.saving ||
            state.keyOf(state.typed()) != key
        ) {
            return
        }
        state.draw(next, keepTyped = true)
        state.showErrors(next.errors, jump = false)
    }

    suspend fun verifyClosing(state: ClosingEditorState) {
        val svc = service ?: return
        val id = state.form.cashupId ?: return
        // Submits only while the shift is still open and the form lists no wallets.
        if (!state.form.stillOpen || state.form.wallets.isNotEmpty()) return
        if (state.saving) return
        // Bumps the stamp so any redraw still in flight is discarded once it answers.
        state.asked += 1
        state.saving = true
        try {
            val value = state.typed()
            when (
                val result = work.run(
                    onProblem = {
                        state.errors = FormErrors(
                            it.title,
                            listOf(it.message),
                        )
                    },
                ) { svc.closeShift(id, value) }
            ) {
                is CloseShiftResult.Closed -> {
                    closePanel()
                    work.toast(result.toast)
                    highlight = result.cashupId
                    refresh()
                }

                is CloseShiftResult.Refused -> {
                    // A refusal redraws from the returned form, replacing the typed values, and
                    // jumps to the errors.
                    state.draw(result.form, keepTyped = false)
                    state.showErrors(
                        result.form.errors,
                        jump = true,
                    )
                }

                null -> {}
            }
        } finally {
            state.saving = false
        }
    }

    suspend fun edit(cashupId: Long) {
        val svc = service ?: return
        // A refusal only shows a toast; no editor or panel is opened.
        when (val result = work.run { svc.form(cashupId) } ?: return) {
            is CashupFormResult.Shown -> {
                editor = CashupEditorState(result.form)
                panel = CashupPanel.Full
            }

            is CashupFormResult.Refused -> {
                work.toast(result.toast)
            }
        }
    }

    /**
     * Follows the same stamp-and-key pattern as `redrawClosing`, but applies the answer with
     * `applyTyped`.
     */
    suspend fun retype(state: CashupEditorState) {
        val svc = service ?: return
        if (state.saving) return
        val value = state.typed()
        val key = state.keyOf(value)
        if (key == state.drawnKey) return
        val stamp = state.asked + 1
        state.asked = stamp
        val shown = try {
            svc.typed(state.form.cashupId, value)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            return
        }
        if (
            stamp != state.asked ||
            state.saving ||
            state.keyOf(state.typed()) != key
        ) {
            return
        }
        state.applyTyped(shown)
    }

    suspend fun save(state: CashupEditorState) {
        val svc = service ?: return
        if (state.saving) return
        val stamp = state.asked + 1
        state.asked = stamp
        state.saving = true
        try {
            val value = state.typed()
            when (
                val result = work.run(
                    onProblem = {
                        state.errors = FormErrors(
                            it.title,
                            listOf(it.message),
                        )
                    },
                ) { svc.save(state.form.cashupId, value) }
            ) {
                is CashupSaved.Saved -> {
                    closePanel()
                    work.toast(result.toast)
                    highlight = result.cashupId
                    refresh()
                }

                is CashupSaved.Refused -> {
                    // The redraw sets the form's own errors first; a toast then replaces only the
                    // title and keeps those lines.
                    state.draw(result.form, keepTyped = false)
                    result.toast?.let {
                        state.errors = FormErrors(
                            ModuleWords.said(it.parts),
                            state.errors?.lines ?: emptyList(),
                        )
                    }
                }

                is CashupSaved.NotAllowed -> {
                    // Shows the toast text as the title with no error lines.
                    state.errors = FormErrors(
                        ModuleWords.said(result.toast.parts),
                    )
                }

                null -> {}
            }
        } finally {
            state.saving = false
        }
    }

    /**
     * Bumping the stamps makes pending redraw or retype answers stale. The editor states
     * themselves stay set; only the panel is hidden.
     */
    fun closePanel() {
        closing?.let { it.asked += 1 }
        editor?.let { it.asked += 1 }
        panel = null
    }

    /**
     * Clears the previous slip's result before switching, so the view starts with nothing read and
     * no problem shown.
     */
    fun openSlip(cashupId: Long) {
        closePanel()
        slip = null
        slipRead = false
        slipProblem = null
        view = CashupsView.Slip(cashupId)
    }

    /**
     * `slipRead` is set in `finally`, so it turns true after success, failure or cancellation
     * alike. With no service it stays false.
     */
    suspend fun loadSlip(cashupId: Long) {
        val svc = service ?: return
        try {
            slip = svc.slip(cashupId)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            slipProblem = pageProblemOf(error)
        } finally {
            slipRead = true
        }
    }

    fun openReading(openShift: Boolean) {
        val shown = screen ?: return
        // The readings model gets its own `PageWork`, so its problems and retries stay separate
        // from this page's. Its permissions come from the loaded screen, and nothing happens
        // without one.
        readings = ReadingsModel(
            session = session,
            work = PageWork(),
            z = openShift,
            canX = shown.canXReading,
            canZ = shown.canZReading,
        )
        view = CashupsView.Readings(openShift)
    }

    /**
     * Drops the readings model so the next `openReading` starts fresh; slip state is left as it
     * was.
     */
    fun backToMain() {
        view = CashupsView.Main
        readings = null
    }
}
