package com.obrevik.posv3.ui.taxes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obrevik.pos.core.TaxRateListRow
import com.obrevik.pos.core.TaxRatesList
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.AppModules
import com.obrevik.posv3.ui.common.Asking
import com.obrevik.posv3.ui.common.ListAnswer
import com.obrevik.posv3.ui.common.ListPage
import com.obrevik.posv3.ui.common.ListSearch
import com.obrevik.posv3.ui.common.ListTexts
import com.obrevik.posv3.ui.common.NewButton
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.common.Question
import com.obrevik.posv3.ui.common.RowAction
import com.obrevik.posv3.ui.common.TickedAction
import com.obrevik.posv3.ui.common.rememberAsking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The rate list as a [ListPage]: the rate columns, the search, paging, the delete action for ticked
 *  rows (asked for first) and the edit action on each row. */
@Composable
private fun RatesTab(model: TaxesModel, work: PageWork, screen: TaxesScreen, scope: CoroutineScope) {
    // Main.immediate runs a launched handler at once when it is already on the main thread, so
    // model changes are not deferred to a later frame.
    val dispatcher = Dispatchers.Main.immediate
    // One asking is shared by the delete question and the tab slot, so both show their questions
    // through the same state.
    val asking = rememberAsking()
    // Rebuilt only when the model.list reference changes; a null list gives null data. Every
    // paging, sort and filter field is copied across, so a new field on the list must be added
    // here too.
    val data = remember(model.list) { model.list?.let { l -> ListAnswer(l.rows, l.total, l.offset, l.limit,
        l.page, l.pages, l.pageLinks, l.pageSizes, l.sort, l.order, l.sorted, l.narrowed) } }

    // Delete asks first and only for a non-empty ticked set; rateDeleteConfirmed runs only from
    // the question's confirm action. The columns are remembered per screen, and model.highlight is
    // cleared once the page reports the highlight done.
    ListPage(
        title = "", pageWork = work, data = data,
        rowKey = { it.taxRateId }, rowLabel = { it.toString() },
        columns = remember(screen) { rateColumns(screen) },
        rowLeading = {},
        onRowClick = { row -> scope.launch(dispatcher) { rateRowSelected(model, row) } },
        onFilter = { text -> scope.launch(dispatcher) { rateFilterChanged(model, text) } },
        onPage = { p -> scope.launch(dispatcher) { ratePageChanged(model, p) } },
        onPageSize = { s -> scope.launch(dispatcher) { ratePageSizeChanged(model, s) } },
        onRefresh = { scope.launch(dispatcher) { rateRefresh(model) } },
        onClearFilters = { scope.launch(dispatcher) { rateClearFilters(model) } },
        texts = ListTexts(
            empty = l("taxes_no_taxes_to_display"),
            emptyFiltered = l("rpos_table_nothing_matches"),
            loading = Words.t("tx_loading"),
            selectAll = Words.t("tx_tick_all"),
            emptyIcon = AppModules.iconOf("taxes")),
        search = ListSearch(l("common_search"), model.typed,
            onChange = { model.typed = it },
            onSubmit = { v -> scope.launch(dispatcher) { rateSearchChanged(model, v) } }),
        selection = model.selection,
        newButton = NewButton(l("taxes_new"), Icons.Filled.Add, "NewTaxRateButton") {
            scope.launch(dispatcher) { rateNew(model) } },
        ticked = listOf(TickedAction(l("common_delete"), Icons.Filled.Delete, "DeleteTaxRatesButton",
            destructive = true) { ids ->
                if (ids.isNotEmpty()) asking.ask(Question(l("common_delete"),
                    l("taxes_confirm_delete"), l("common_delete"), Icons.Filled.Delete,
                    isDestructive = true) { scope.launch(dispatcher) { rateDeleteConfirmed(model, ids) } }) }),
        row = listOf(RowAction(l("taxes_update"), Icons.Filled.Edit, "EditButton") { row ->
            scope.launch(dispatcher) { rateEdit(model, row) } }),
        highlightKey = model.highlight, onHighlightDone = { model.highlight = null },
        slot = { ratesTabSlot(model, asking, scope, dispatcher) },
    )
}

private suspend fun rateRowSelected(model: TaxesModel, row: TaxRateListRow) {}

private suspend fun rateFilterChanged(model: TaxesModel, text: String) {}

private suspend fun ratePageChanged(model: TaxesModel, page: Long) {}

private suspend fun ratePageSizeChanged(model: TaxesModel, size: Long) {}

private suspend fun rateRefresh(model: TaxesModel) {}

private suspend fun rateClearFilters(model: TaxesModel) {}

private suspend fun rateSearchChanged(model: TaxesModel, text: String) {}

private suspend fun rateNew(model: TaxesModel) {}

private suspend fun rateDeleteConfirmed(model: TaxesModel, ids: List<Long>) {}

private suspend fun rateEdit(model: TaxesModel, row: TaxRateListRow) {}
