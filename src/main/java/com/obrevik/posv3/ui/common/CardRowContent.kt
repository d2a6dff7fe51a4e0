/*
 * Lays out one list card's row with three parts. While selecting, a checkbox comes first and
 * toggles the id. The caller's card content fills the remaining width. Outside selection mode, a
 * more-actions button appears when actions exist, and pressing it sets the acting state to this
 * row.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.CardRowContent(
    selection: ListSelection,
    on: Boolean,
    id: Long,
    actions: List<*>,
    row: Any?,
    card: @Composable (Any?) -> Unit,
    acting: MutableState<Any?>,
    rowTitle: (Any?) -> String
) {
    // Start padding drops from 14dp to 4dp while selecting, where the checkbox sits at the row's
    // start.
    Row(
        Modifier.padding(start = if (selection.selecting) 4.dp else 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (selection.selecting) {
            // The listener is remembered per selection and id, so recomposition reuses the same
            // instance.
            val toggle = remember(selection, id) { CardToggleListener(selection, id) }
            Checkbox(checked = on, onCheckedChange = toggle, modifier = Modifier.testTag("Tick$id"))
        }
        Box(Modifier.weight(1f)) { card(row) }
        // Needing both conditions means the checkbox and the more button never show together.
        if (actions.isNotEmpty() && !selection.selecting) {
            val onClick = remember(row) { CardActingSetter(row, acting) }
            IconButton(
                onClick = onClick,
                modifier = Modifier.testTag("RowMore$id")
            ) { CardMoreIcon(rowTitle, row) }
        }
    }
}
