package com.obrevik.posv3.ui.taxes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.TaxCategoriesTab
import com.obrevik.pos.core.TaxCategoryRow
import com.obrevik.pos.core.TaxCodeRow
import com.obrevik.pos.core.TaxCodesTab
import com.obrevik.pos.core.TaxJurisdictionRow
import com.obrevik.pos.core.TaxJurisdictionsTab
import com.obrevik.pos.core.TaxRateSaved
import com.obrevik.pos.core.TaxRatesList
import com.obrevik.pos.core.TaxRatesQuery
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.PageWork

/**
 * Holds the Taxes settings page state: the session, the screen, the tax rates list
 * and its query, the selection and the editor panel.
 * "tax_rates_tab" reloads on page / search / sort / page size; the other tabs (tax codes /
 * jurisdictions / categories) draw once and redraw after a save.
 */
class TaxesModel(val session: Session, val work: PageWork) {

    // Screen + service. `service` is the service for this session:
    // every call runs through it.
    var service: TaxesService? by mutableStateOf(null)
        private set
    var screen: TaxesScreen? by mutableStateOf(null)
        private set
    /** The active tab's pane key. */
    var shown: String by mutableStateOf(CODES)
        private set
    /** One row-tab state per inner tab, keyed by pane. */
    val tabs: Map<String, RowTabState> = mapOf(
        CODES to RowTabState(
            CODES,
            "taxes_tax_code",
            listOf(
                RowField("tax_code", "taxes_code", "taxes_tax_code", 1f),
                RowField("tax_code_name", "taxes_name", "taxes_tax_code_name", 1f),
                RowField("city", "taxes_city", "taxes_city", 1f),
                RowField("state", "taxes_state", "taxes_state", 1f),
            ),
        ),
        JURISDICTIONS to RowTabState(
            JURISDICTIONS,
            "taxes_tax_jurisdiction",
            listOf(
                RowField("jurisdiction_name", "taxes_jurisdiction_name", "taxes_jurisdiction_name", 1.4f),
                RowField("tax_group", "taxes_tax_group", "taxes_tax_group", 0.8f),
                RowField("tax_type", "taxes_tax_type", "taxes_tax_type", 1.2f),
                RowField(
                    "reporting_authority",
                    "taxes_reporting_authority",
                    "taxes_reporting_authority",
                    1.2f,
                ),
                RowField(
                    "tax_group_sequence",
                    "taxes_sequence",
                    "taxes_tax_group_sequence",
                    0.6f,
                ),
                RowField(
                    "cascade_sequence",
                    "taxes_cascade_sequence",
                    "taxes_cascade_sequence",
                    0.6f,
                ),
            ),
        ),
        CATEGORIES to RowTabState(
            CATEGORIES,
            "taxes_tax_category",
            listOf(
                RowField("tax_category", "taxes_tax_category_name", "taxes_tax_category", 1.5f),
                RowField(
                    "tax_group_sequence",
                    "taxes_sequence",
                    "taxes_tax_group_sequence",
                    1f,
                ),
            ),
        ),
    )

    // The loaded rates list + page query.
    var list: TaxRatesList? by mutableStateOf(null)
        private set
    var query: TaxRatesQuery by mutableStateOf(TaxRatesQuery())
        private set
    /** The search text as typed. */
    var typed: String by mutableStateOf("")

    // Selection over the loaded page.
    val selection: ListSelection = ListSelection()
    /** True once the rates list has loaded; cleared after a tab save. */
    private var ratesLoaded: Boolean = false

    /** The saved rate to highlight after a save. */
    var highlight: Long? by mutableStateOf(null)

    // Editor-panel state.
    var editor: TaxRateEditorState? by mutableStateOf(null)
        private set
    var panelOpen: Boolean by mutableStateOf(false)
        private set

    /** Open the settings page: get the service for the session + load
     *  the screen, then show the current tab. */
    suspend fun open() {
        val open = work.run(
            retry = { open() },
        ) { TaxesService.forSession(session) } ?: return
        service = open
        val scr = work.run(retry = { open() }) { fetchScreen(open) } ?: return
        screen = scr
        showTab(shown)
    }

    /** Switch inner tab; first display of an inner tab draws it. */
    suspend fun showTab(pane: String) {
        // Set before the service check so a tab picked before `open()` finishes is the one
        // `open()` shows.
        shown = pane
        val open = service ?: return
        if (pane == RATES) {
            // The rates tab fetches only when `ratesLoaded` is false: on first display and after a
            // tab save has cleared it. Paging, search and sort reload it directly.
            if (!ratesLoaded) load()
            return
        }
        val t = tabs[pane] ?: return
        // A drawn tab is never refetched here; only `submit` redraws it, from the saved result.
        if (t.loaded) return // already drawn
        when (pane) {
            CODES -> {
                val tabData = work.run(
                    retry = { showTab(pane) },
                ) { showTabCodes(open) } ?: return
                t.drawCodes(tabData)
            }
            JURISDICTIONS -> {
                val tabData = work.run(
                    retry = { showTab(pane) },
                ) { showTabJurisdictions(open) } ?: return
                t.drawJurisdictions(tabData)
            }
            else -> {
                val tabData = work.run(
                    retry = { showTab(pane) },
                ) { showTabCategories(open) } ?: return
                t.drawCategories(tabData)
            }
        }
    }

    /** Redraw the tax codes tab rows. */
    private fun RowTabState.drawCodes(tabData: TaxCodesTab) {
        val rowMaps = tabData.rows.map { row ->
            mapOf(
                "tax_code" to row.taxCode,
                "tax_code_name" to row.taxCodeName,
                "city" to row.city,
                "state" to row.state,
            )
        }
        // Ids are listed in row order, so `ids[i]` belongs to `rowMaps[i]`.
        draw(rowMaps, tabData.rows.map { it.id }, tabData.errors)
    }

    /** Redraw the tax jurisdictions tab rows. */
    private fun RowTabState.drawJurisdictions(tabData: TaxJurisdictionsTab) {
        val rowMaps = tabData.rows.map { row ->
            mapOf(
                "jurisdiction_name" to row.jurisdictionName,
                "tax_group" to row.taxGroup,
                "tax_type" to row.taxType,
                "reporting_authority" to row.reportingAuthority,
                "tax_group_sequence" to row.taxGroupSequence,
                "cascade_sequence" to row.cascadeSequence,
            )
        }
        draw(rowMaps, tabData.rows.map { it.id }, tabData.errors)
    }

    /** Redraw the tax categories tab rows. */
    private fun RowTabState.drawCategories(tabData: TaxCategoriesTab) {
        val rowMaps = tabData.rows.map { row ->
            mapOf(
                "tax_category" to row.taxCategory,
                "tax_group_sequence" to row.taxGroupSequence,
            )
        }
        draw(rowMaps, tabData.rows.map { it.id }, tabData.errors)
    }

    /** Inner-tab save: send the tab's rows, redraw the tab from the returned
     *  state in place and show the returned toast. */
    suspend fun submit(tab: RowTabState) {
        val open = service ?: return
        // A second save on the same tab is dropped while one is in flight. The `finally` below
        // clears the flag even when the save returns early or throws.
        if (tab.submitting) return // re-entry guard
        tab.submitting = true
        try {
            // Copy the rows so edits made while the save runs do not change what is sent.
            val rows = tab.rows.toList()
            when (tab.pane) {
                CODES -> {
                    val codeRows = rows.map { m ->
                        TaxCodeRow(
                            id = m.id,
                            taxCode = m.value("tax_code"),
                            taxCodeName = m.value("tax_code_name"),
                            city = m.value("city"),
                            state = m.value("state"),
                        )
                    }
                    // No retry is passed, so a failed save is not re-run by `tryAgain`.
                    val out = work.run {
                        submitToastCodes(open, codeRows)
                    } ?: return
                    tab.drawCodes(out.tab)
                    work.toast(out.toast)
                }
                JURISDICTIONS -> {
                    val jurisdictionRows = rows.map { m ->
                        TaxJurisdictionRow(
                            id = m.id,
                            jurisdictionName = m.value("jurisdiction_name"),
                            taxGroup = m.value("tax_group"),
                            taxType = m.value("tax_type"),
                            reportingAuthority = m.value("reporting_authority"),
                            taxGroupSequence = m.value("tax_group_sequence"),
                            cascadeSequence = m.value("cascade_sequence"),
                        )
                    }
                    val out = work.run {
                        submitToastJurisdictions(open, jurisdictionRows)
                    } ?: return
                    tab.drawJurisdictions(out.tab)
                    work.toast(out.toast)
                }
                else -> {
                    val categoryRows = rows.map { m ->
                        TaxCategoryRow(
                            id = m.id,
                            taxCategory = m.value("tax_category"),
                            taxGroupSequence = m.value("tax_group_sequence"),
                        )
                    }
                    val out = work.run {
                        submitToastCategories(open, categoryRows)
                    } ?: return
                    tab.drawCategories(out.tab)
                    work.toast(out.toast)
                }
            }
            // Reload the rate list the next time its tab is shown.
            ratesLoaded = false
        } finally {
            tab.submitting = false
        }
    }

    /** Load/refresh the tax rates list for the current query. */
    suspend fun load() {
        val open = service ?: return
        // Snapshot the query so the fetch uses it as it stood at the call, even if a search, sort
        // or page change replaces `query` while the fetch is running.
        val q = query
        val loaded = work.run(retry = { load() }) { loadFound(open, q) } ?: return
        if (query != q) return
        list = loaded
        ratesLoaded = true
        // Adopt the limit and offset the service answered with rather than the ones sent, so the
        // next page or page-size change starts from what the grid actually shows.
        query = query.copy(limit = loaded.limit, offset = loaded.offset)
    }

    /** Search: restart the page, then refetch. */
    suspend fun search(text: String) {
        // Text equal to the current search causes no refetch and keeps the current page.
        if (text == query.search) return
        query = query.copy(search = text, offset = 0L)
        load()
    }

    /** Page-size dropdown: set the page size from the top, then refetch. */
    suspend fun pageSize(size: Long) {
        // Compared with the loaded limit. Before any list has loaded, `list?.limit` is null, so
        // any size goes through.
        if (size == list?.limit) return
        query = query.copy(limit = size, offset = 0L)
        load()
    }

    /** Go to the page at [offset], then refetch. */
    suspend fun page(offset: Long) {
        query = query.copy(offset = offset)
        load()
    }

    /** Sort the Tax rates grid: set key + direction (toggled on the same ascending key), restart the page, then refetch. */
    suspend fun sort(key: String) {
        val loaded = list
        // Descending only when the list is already sorted on this same key ascending. Clicking
        // "rate" on a rate-ascending list gives "desc"; clicking it again, or clicking any other
        // key, gives "asc".
        val nextOrder = if (loaded != null && loaded.sorted && loaded.sort == key && loaded.order == "asc") {
            "desc"
        } else {
            "asc"
        }
        query = query.copy(sort = key, order = nextOrder, offset = 0L)
        load()
    }

    /** Clear all Tax rates grid search + sort state, restart the first page, then refetch. */
    suspend fun clear() {
        typed = ""
        // Keeps only the page size. Search, sort and offset go back to the `TaxRatesQuery`
        // defaults.
        query = TaxRatesQuery(limit = query.limit)
        load()
    }

    /** Try again on the problem panel: re-run the stored retry, or reopen / reshow the tab. */
    suspend fun tryAgain() {
        // Problem and retry are cleared before anything re-runs, so a retry that fails again can
        // store a fresh one.
        work.problem = null
        val retry = work.retry
        work.retry = null
        // When the work is refused, nothing is re-run. The problem and stored retry have still
        // been cleared.
        if (work.refused != null) return
        when {
            // The stored retry wins. Without one, a session that never got its service reopens,
            // and otherwise the current tab is drawn again.
            retry != null -> retry()
            service == null -> open()
            else -> showTab(shown)
        }
    }

    // ── the tax rates page delete

    /** Delete the given tax rates, show the returned toast and refresh. */
    suspend fun delete(ids: List<Long>) {
        val open = service ?: return
        // An empty selection makes no service call and does not refresh.
        if (ids.isEmpty()) return
        val out = work.run { deleteDone(open, ids) } ?: return
        work.toast(out.toast)
        load()
    }

    // ── the tax rates page editor (TaxRateEditor)

    /** Open the editor seeded from the service form for [taxRateId]. */
    suspend fun edit(taxRateId: Long?) {
        val open = service ?: return
        val form = work.run { editForm(open, taxRateId) } ?: return
        editor = TaxRateEditorState(form)
        // The panel opens only after the form has loaded. A failed fetch leaves any earlier editor
        // in place and the panel as it was.
        panelOpen = true
    }

    /** Cancel. */
    fun closePanel() {
        // Only hides the panel; `editor` keeps its last state.
        panelOpen = false
    }

    /** Save: send the editor's fields to the service; when saved, close the panel, show the toast,
     *  highlight the saved rate and refetch. A refusal redraws the returned form and shows the
     *  service's problem. */
    suspend fun saveRate(edit: TaxRateEditorState) {
        val open = service ?: return
        // Repeated saves on the same editor are dropped while one is in flight.
        if (edit.saving) return // re-entry guard
        edit.saving = true
        try {
            val inputs = edit.typed()
            // A null id is passed through as is, the same id `edit` used to fetch the form.
            val target = edit.form.taxRateId
            val out = work.run(
                onProblem = { bad ->
                    edit.errors = FormErrors(bad.title, listOf(bad.message))
                },
            ) { saveRateDone(open, target, inputs) } ?: return
            when (out) {
                is TaxRateSaved.Saved -> {
                    closePanel()
                    work.toast(out.toast)
                    // Set before `load()` so the refreshed page can mark the saved rate.
                    highlight = out.taxRateId
                    load()
                }
                is TaxRateSaved.Refused -> {
                    // Redraw first. The lines kept in the next step are whatever `errors` holds
                    // after the returned form is drawn.
                    edit.draw(out.form)
                    out.toast?.let { bad ->
                        edit.errors = FormErrors(ModuleWords.said(bad.parts), edit.errors?.lines ?: emptyList())
                    }
                }
            }
        } finally {
            edit.saving = false
        }
    }

    companion object {
        /**
         * Pane keys. They key `tabs` and choose the branch in `showTab` and `submit`; any pane
         * other than codes, jurisdictions or rates is handled as categories.
         */
        const val CODES: String = "tax_codes_tab"
        const val JURISDICTIONS: String = "tax_jurisdictions_tab"
        const val CATEGORIES: String = "tax_categories_tab"
        const val RATES: String = "tax_rates_tab"
    }
}
