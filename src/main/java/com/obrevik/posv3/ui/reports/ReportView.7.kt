package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportFilter
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.ChoiceSheet
import com.obrevik.posv3.ui.common.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Reads the filter picker's open flag.
private fun filterPickerOpen(state: MutableState<Boolean>): Boolean = state.value

// Sets the filter picker's open flag.
private fun setFilterPickerOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

// Closes the picker and applies the picked option unless it is already the filter's value.
private fun onFilterOptionSelected(
    option: Option<String>,
    filter: ReportFilter,
    onSet: (String?) -> Unit,
    state: MutableState<Boolean>,
) {
    // The picker closes whether or not the value changes.
    setFilterPickerOpen(state, false)
    // Re-picking the current value makes no onSet call.
    if (option.value != filter.value) onSet(option.value)
}

// Closes the picker and applies the entered text unless it is already the filter's value.
private fun onFilterTextSelected(
    filter: ReportFilter,
    onSet: (String?) -> Unit,
    state: MutableState<Boolean>,
    text: String,
) {
    setFilterPickerOpen(state, false)
    // Entering the current value again makes no onSet call.
    if (text != filter.value) onSet(text)
}

/** Chip showing the current sort column; tapping it opens a sheet to pick another sortable column. */
@Composable
private fun SortChip(model: ReportModel, scope: CoroutineScope) {
    // With no rows there is nothing to sort, so the chip is not shown.
    val rows = model.rows ?: return
    val sortable = model.columns().filter { it.sortable }
    // With no sortable columns the sheet would be empty, so the chip is hidden.
    if (sortable.isEmpty()) return
    val open = remember { mutableStateOf(false) }
    // A column counts as active only while the rows are sorted, so a stale sort key alone never
    // marks a column or preselects it in the sheet.
    val active = sortable.find { rows.sorted && it.key == rows.sort }
    val valueTxt = active?.let { said(it.title) } ?: Words.t("rp_sort")
    // Without an active column the chip has no arrow; otherwise any order other than "desc" shows
    // the upward arrow.
    val trailing: @Composable (() -> Unit)? = if (active == null) null else {
        {
            // Arrow shows the current sort direction.
            Icon(
                if (rows.order == "desc") Icons.Filled.ArrowDownward
                else Icons.Filled.ArrowUpward,
                null,
                Modifier.size(AssistChipDefaults.IconSize),
            )
        }
    }
    AssistChip(
        { open.value = true },
        { Text(valueTxt, Modifier.widthIn(max = 200.dp),
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
        Modifier.testTag("ReportSortChip").semantics {
            contentDescription = Words.t("rp_sort") + ": " + valueTxt
        },
        leading = { Icon(Icons.AutoMirrored.Filled.Sort, null,
            Modifier.size(AssistChipDefaults.IconSize)) },
        trailing = trailing,
    )
    // The sheet exists only while the flag is set; dismissing or picking clears it.
    if (open.value) {
        ChoiceSheet(
            title = Words.t("rp_sort"),
            options = sortable.map { Option(it.key, said(it.title)) },
            selected = active?.key,
            onDismiss = { open.value = false },
            testTagPrefix = "ReportSortChip",
            onSelected = { key ->
                open.value = false
                scope.launch(Dispatchers.Main.immediate) { model.sortBy(key) }
            },
        )
    }
}
