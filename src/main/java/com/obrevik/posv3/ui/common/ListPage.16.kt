package com.obrevik.posv3.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

// Pieces of the Cards screen: the lazy list of cards with the pager below it,
// and the bottom sheet of row actions.

internal fun LazyListScope.cardsLazyContent(
    rows: List<Any?>, idOf: (Any?) -> Any,
    conditions: ListSelection, swipe: Animatable<Float, AnimationVector1D>,
    available: Boolean, displayId: (Any?) -> String,
    hasMenu: (Any?) -> Boolean, sheet: MutableState<Any?>,
    actions: List<RowAction>, cardBody: @Composable (Any?) -> Unit,
    rowTap: MutableState<Any?>,
    header: @Composable (() -> Unit)?,
    answer: ListAnswer<Any?>, texts: ListTexts,
    more: (Long) -> Unit, fewer: (Long) -> Unit,
    underBody: @Composable (() -> Unit)?,
) {
    // Keys come from idOf, so ids must be unique across rows; a repeated id throws. Stable keys
    // keep each card's state with its row when rows move.
    itemsIndexed(
        items = rows,
        key = { _, it -> idOf(it) },
        contentType = { _, _ -> null },
    ) { _, row ->
        CardItem(
            row, rows, idOf, conditions, swipe, available, displayId,
            hasMenu, sheet, actions, cardBody, rowTap,
        )
    }
    // This key shares one namespace with the row keys, so no idOf value may equal "under", or the
    // list fails on a duplicate key.
    item(key = "under") {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without a header, the pager sits directly under the last card.
            header?.invoke()
            Pager(answer, texts, false, more, fewer)
            underBody?.let {
                // Caller-supplied trailing content, set off from the pager.
                Box(modifier = Modifier.padding(top = 10.dp), contentAlignment = Alignment.TopStart) {
                    it()
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.cardsSheetContent(
    displayName: (Any?) -> String,
    row: Any,
    brand: Brand,
    actions: List<RowAction>,
    displayId: (Any?) -> Any?,
    sheet: MutableState<Any?>,
) {
    // Navigation bar padding keeps the last action clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(bottom = 12.dp)
            .testTag("RowSheet"),
    ) {
        // Long names stop at two lines so the actions stay in view.
        Text(
            displayName(row),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = brand.ink,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier =
                Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp),
        )
        actions.forEach { a ->
            // One row per action; tapping closes the sheet before running the action.
            ListItem(
                headlineContent = { Text(a.name) },
                leadingContent = { Icon(a.icon, contentDescription = null, tint = brand.soft) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier
                    .clickable {
                        // Clearing the sheet before the action runs lets an action that sets
                        // sheet.value, for example to open another sheet, keep that value instead
                        // of having it reset to null afterwards.
                        sheet.value = null
                        a.onClick(row)
                    }
                    .padding(start = 8.dp)
                    .testTag(a.tag + displayId(row)),
            )
        }
    }
}
