package com.obrevik.posv3.ui.cashups

import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ListStatus
import com.obrevik.posv3.ui.common.Option

/** The history controls the host merges into the list-page chrome: range and
 *  filter chips, search, the status picker and the batch delete/restore. */
class HistoryTools(
    val ranges: ListPicker?,
    val filters: List<Option<String>>,
    val filtersOn: Set<String>,
    val onFilters: (Set<String>) -> Unit,
    val search: String,
    val onSearchText: (String) -> Unit,
    val onSearchNow: (String) -> Unit,
    val corrects: Boolean,
    val onDelete: (List<Long>) -> Unit,
    val onRestore: (List<Long>) -> Unit = {},
    /** The status picker; its chosen status decides which correction is allowed. */
    val status: ListStatus? = null,
) {
    /** The operator may delete on the chosen status. */
    val deletes get() = corrects && ListStatus.deletes(status?.chosen ?: "active")
    /** …and restore. */
    val restores get() = corrects && ListStatus.restores(status?.chosen ?: "active")
}
