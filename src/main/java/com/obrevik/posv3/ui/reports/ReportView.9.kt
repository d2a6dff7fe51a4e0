package com.obrevik.posv3.ui.reports

import androidx.compose.runtime.MutableState
import com.obrevik.pos.core.ReportColumn

/**
 * Reading value inside composition subscribes the caller to later changes.
 */
private fun isColumnsChipChecked(state: MutableState<Boolean>) = state.value

/**
 * Writing value schedules recomposition of every composable that read this state.
 */
private fun setColumnsChipChecked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun toggleColumnFromChip(model: ReportModel, column: ReportColumn) {
    model.toggleColumn(column.key)
}

// Checkbox variant: the checked value is ignored because toggling flips the column anyway.
private fun toggleColumnFromChipFlagged(model: ReportModel, column: ReportColumn, checked: Boolean) {
    model.toggleColumn(column.key)
}
