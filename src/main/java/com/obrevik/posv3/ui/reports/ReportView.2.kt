package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRows
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import kotlinx.coroutines.launch

// ── Phone layout ─────────────────────────────────────────────────────────────────

/** Phone-layout list item: the report pager, whose two page callbacks each launch a
 *  page load on the given dispatcher. */
@Composable private fun phoneReportItem(
    rows: ReportRows,
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
) {
    // The two pager callbacks go to separate model loaders, so each pager control pages on its
    // own.
    val onPage: (Long) -> Unit = { p -> loadPageFirst(scope, dispatcher, model, p) }
    val onPageB: (Long) -> Unit = { p -> loadPageSecond(scope, dispatcher, model, p) }
    Box(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) {
        // wide = false selects the narrow layout for phones.
        ReportPager(
            rows = rows, wide = false,
            onChangePage = onPage, onChangePageB = onPageB,
        )
    }
}

private fun loadPageFirst(
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
    p: Long,
) {
    // Each page change starts its own coroutine in scope, so it ends when scope is cancelled
    // unless the load finishes first. The load starts on the given dispatcher.
    scope.launch(dispatcher) { model.loadPhoneReportPage(p) }
}

private fun loadPageSecond(
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
    p: Long,
) {
    // Like loadPageFirst, but routes the page number to the second page loader on the model.
    scope.launch(dispatcher) { model.loadPhoneReportPageSecond(p) }
}

/** Centered spinner with a localized "loading" caption. */
@Composable fun Loading() {
    val b = LocalBrand.current
    // The test tag lets UI tests find the loading state.
    Column(Modifier.fillMaxWidth().padding(vertical = 32.dp).testTag("ReportLoading"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(10.dp))
        Text(Words.t("rp_report_loading"), color = b.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/** Empty-state text for [page], resolved from its no-rows key. */
@Composable fun NoRows(page: ReportPage) {
    val b = LocalBrand.current
    // The test tag lets UI tests find the empty state.
    Text(l(page.noRowsKey), Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp).testTag("ReportNoRows"),
        color = b.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
}
