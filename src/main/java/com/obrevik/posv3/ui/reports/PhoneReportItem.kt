/*
 * Draws one lazy-list report row as a RowCard numbered from one, wiring line toggles to coroutines
 * on the given dispatcher and fading it in with a stagger.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportColumn
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRow
import com.obrevik.posv3.ui.Motion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.PhoneReportItem(
    index: Int,
    items: List<Any?>,
    model: ReportModel,
    page: ReportPage,
    columns: List<ReportColumn>,
    scope: CoroutineScope,
    dispatcher: MainCoroutineDispatcher,
) {
    // Throws ClassCastException if the item at this index isn't a ReportRow.
    val row = items[index] as ReportRow
    // Kept across recompositions until scope, dispatcher or model changes.
    val toggleLines: (String) -> Unit = remember(scope, dispatcher, model) {
        { scope.launch(dispatcher) { model.toggleLines(it) } }
    }
    // Fade delay is 30 ms per index, capped at ten: index 3 waits 90 ms, index 25 waits 300 ms.
    RowCard(model, page, columns, row, index + 1, toggleLines, Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp).animateItem(
        fadeInSpec = tween(220, delayMillis = index.coerceAtMost(10) * 30, easing = Motion.easeOut),
    ))
}
