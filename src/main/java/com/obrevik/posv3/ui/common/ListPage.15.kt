package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.pulse

/** Card feed with a highlight pulse and a detail sheet for the chosen row. */
@Composable
private fun <T> Cards(
    rows: List<T>, answer: ListAnswer<T>, texts: ListTexts,
    key: (T) -> Long, rowTitle: (T) -> String, card: @Composable (T) -> Unit,
    actions: List<RowAction<T>>, selection: ListSelection,
    onOpen: (T) -> Unit, highlight: Long?, onHighlighted: () -> Unit, under: @Composable () -> Unit,
    onPage: (Long) -> Unit, onSize: (Long) -> Unit, after: (@Composable () -> Unit)? = null, fab: Boolean = false,
    ticks: Boolean = true,
) {
    val brand = LocalBrand.current
    val listState = rememberLazyListState()
    // 1f is the resting scale between pulses.
    val pulseAnim = remember { Animatable(1f) }
    // Id of the highlighted row while its pulse runs; cleared when the pulse ends.
    val pulsingState = remember { mutableStateOf<Long?>(null) }
    var pulsing by pulsingState
    // The row whose detail sheet is open, or null.
    val sheetRowState = remember { mutableStateOf<T?>(null) }
    var sheetRow by sheetRowState
    // Scrolls to the highlighted row, reports it handled, then pulses it.
    LaunchedEffect(highlight, rows) {
        // This is -1 when highlight is null or matches no key, so the next check covers both
        // cases.
        val index = rows.indexOfFirst { highlight != null && key(it) == highlight }
        // Scroll first so the row is on screen before it pulses; onHighlighted runs only once the
        // row is in view. If highlight is not among the rows, nothing happens until a later rows
        // list contains it.
        if (highlight != null && index >= 0) { listState.animateScrollToItem(index); pulsing = highlight; onHighlighted(); pulse(pulseAnim); pulsing = null }
    }
    LazyColumn(
        Modifier.fillMaxSize().testTag("ListRows"), listState,
        contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = if (fab) 96.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The State holders, not their values, are passed so the rows can read the pulsing id and
        // open the sheet by setting its row.
        cardsRows(
            rows = rows, key = key, selection = selection, pulse = pulseAnim, ticks = ticks,
            onOpen = onOpen, rowTitle = rowTitle, pulsing = pulsingState, actions = actions,
            card = card, sheetRow = sheetRowState, under = under,
            answer = answer, texts = texts, onPage = onPage, onSize = onSize, after = after,
        )
    }
    // Detail sheet for the chosen row.
    sheetRow?.let { row ->
        ModalBottomSheet(onDismissRequest = { sheetRow = null }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = MaterialTheme.colorScheme.surfaceContainerLow) {
            // The sheet gets the same holder so its actions can close it by clearing the row.
            cardsSheet(rowTitle, row, brand, actions, key, sheetRowState)
        }
    }
}
