package com.obrevik.posv3.ui.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.LocalBrand

// This file shows part of the top-level declarations of ListPage.kt. This part holds the
// filters bottom sheet and a helper that fills the selection from the visible list.
// Members used here, declared in other parts:
//   ColumnScope.FiltersSheetContent(texts: ListTexts, brand: Brand, onDismiss: () -> Unit, dates: ListPicker,
//       filters: ListFilters, branch: ListPicker)

/**
 * Clears the selection when every one of [rows] is already ticked ([tickedCount] equals the
 * row count and is non-zero); otherwise replaces the selection with the ids of all [rows].
 */
private fun <T> toggleAllTicked(tickedCount: Int, rows: List<T>, selection: ListSelection, idOf: (T) -> Long) {
    // The choice rests on counts alone, so tickedCount must count only ticks among these rows.
    // With no rows, either branch leaves the selection empty.
    if (tickedCount == rows.size && tickedCount > 0) {
        selection.ticked.clear()
    } else {
        // Clearing first drops ticks for ids outside rows, so the selection ends holding exactly
        // the visible rows' ids.
        selection.ticked.clear()
        selection.ticked.addAll(rows.map(idOf))
    }
}

/** Bottom sheet holding the list page's filters; opens fully expanded. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FiltersSheet(
    texts: ListTexts,
    dates: ListPicker,
    filters: ListFilters,
    branch: ListPicker,
    onDismiss: () -> Unit,
) {
    val brand = LocalBrand.current
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        FiltersSheetContent(texts, brand, onDismiss, dates, filters, branch)
    }
}
