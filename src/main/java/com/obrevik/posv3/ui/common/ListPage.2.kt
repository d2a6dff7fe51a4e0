/*
 * Turns the available width into two layout flags and passes them, with every page argument
 * unchanged, to ListPageBody. isTablet is given both as an argument and through the localTablet
 * composition local; isWideTable is given only as an argument.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.obrevik.posv3.ui.Brand

// Width-dependent content of the list page: picks the tablet and wide-table layouts from the
// available width and hands the page state to the inner content.
@Composable
fun BoxWithConstraintsScope.ListPage(
    isLoading: Boolean,
    isRefreshing: Boolean,
    newButton: NewButton,
    onNewClick: (Any?, Any?) -> Unit,
    work: PageWork,
    title: String,
    onRefresh: () -> Unit,
    onItemClick: (Any?, Any?) -> Unit,
    items: List<Any?>,
    texts: ListTexts,
    search: ListSearch,
    selection: ListSelection,
    picker: ListPicker,
    filters: ListFilters,
    secondaryPicker: ListPicker,
    status: ListStatus,
    onStatusChange: (Any?, Any?) -> Unit,
    answer: ListAnswer<Any?>,
    onAnswer: (Any?) -> Unit,
    brand: Brand,
    columns: List<Any?>,
    rows: List<Any?>,
    onSelect: (Any?) -> Unit,
    footer: TableFooter,
    onPageChange: (Any?, Any?) -> Unit,
    onSortChange: (Any?) -> Unit,
    onFilterChange: (Any?) -> Unit,
    onClear: () -> Unit,
    onExport: (Any?) -> Unit,
    onImport: (Any?) -> Unit,
    selectedId: Long?,
    onDismiss: () -> Unit,
    onBottomAction: (Any?, Any?, Any?) -> Unit,
) {
    // maxWidth is the box's maximum width constraint. The check is inclusive, so a width exactly
    // at tabletFrom counts as tablet. When the constraint is unbounded, maxWidth is Dp.Infinity
    // and both flags come out true. The flags are recomputed whenever the constraints change.
    val isTablet = maxWidth >= tabletFrom
    // This is checked against its own threshold, separate from isTablet. Nothing here makes one
    // flag imply the other, so any combination of the two can occur depending on tabletFrom and
    // wideTableFrom.
    val isWideTable = maxWidth >= wideTableFrom
    // Any composable inside ListPageBody can read localTablet and get the same isTablet value
    // without it being passed down through parameters.
    CompositionLocalProvider(localTablet provides isTablet) {
        // Every argument is forwarded as received. Only isTablet and isWideTable are computed
        // here.
        ListPageBody(
            isLoading = isLoading,
            isRefreshing = isRefreshing,
            newButton = newButton,
            onNewClick = onNewClick,
            work = work,
            isTablet = isTablet,
            title = title,
            onRefresh = onRefresh,
            onItemClick = onItemClick,
            items = items,
            texts = texts,
            search = search,
            selection = selection,
            picker = picker,
            filters = filters,
            secondaryPicker = secondaryPicker,
            status = status,
            onStatusChange = onStatusChange,
            answer = answer,
            onAnswer = onAnswer,
            brand = brand,
            columns = columns,
            isWideTable = isWideTable,
            rows = rows,
            onSelect = onSelect,
            footer = footer,
            onPageChange = onPageChange,
            onSortChange = onSortChange,
            onFilterChange = onFilterChange,
            onClear = onClear,
            onExport = onExport,
            onImport = onImport,
            selectedId = selectedId,
            onDismiss = onDismiss,
            onBottomAction = onBottomAction,
        )
    }
}
