/*
 * Renders a report screen from a ReportModel, using a phone layout built here as one LazyColumn or
 * a desktop layout when Global.phone is false. The phone list stacks a header, message bars,
 * inputs and refusals, then a loading state, stats, one item per report row, and either a pager or
 * an empty-range note. Which sections appear is decided from model.work, model.page, model.rows,
 * model.failed and model.loading on each composition. Row taps and pager buttons launch model.open
 * or model.page in a scope passed down from ReportView.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRow
import com.obrevik.pos.core.ReportRows
import com.obrevik.posv3.ui.common.MessageBars
import com.obrevik.posv3.ui.common.PageWork
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ReportView(
    model: ReportModel,
    onBack: () -> Unit,
    onView: (kind: String, ids: List<String>) -> Unit,
) {
    // The scope is remembered with this composable, so a retry or paging coroutine launched from
    // it is cancelled once ReportView leaves composition.
    val scope = rememberCoroutineScope()
    val dispatcher = Dispatchers.Main
    // Built once here and handed to both layouts, so the message bars and their retry behave the
    // same on phone and desktop.
    val messages: @Composable () -> Unit = {
        MessageBars(
            model.work,
            retry = { scope.launch(dispatcher) { model.loadMessages() } },
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp)
        )
    }
    if (Global.phone) {
        PhoneReport(model, scope, onBack, onView, messages)
    } else {
        DesktopReport(model, scope, onBack, onView, messages)
    }
}

@Composable
private fun PhoneReport(
    model: ReportModel,
    scope: CoroutineScope,
    onBack: () -> Unit,
    onView: (kind: String, ids: List<String>) -> Unit,
    messages: @Composable () -> Unit,
) {
    // Main.immediate starts a tapped row's or pager's coroutine right away when already on the
    // main thread, instead of queuing it.
    val dispatcher = Dispatchers.Main.immediate
    val work = model.work
    val phase = model.page
    val report = model.rows
    val clear = work.refused == null && phase?.refused == null && phase?.failed == null && model.failed == null
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("ReportList"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item("head") {
            Head(model, onBack, onView)
        }
        item("messages") { messages() }
        // A refused work hides the inputs and refusals sections entirely.
        if (work.refused == null) {
            item("inputs") { Inputs(model, scope) }
            item("refusals") { Refusals(model) }
        }
        // This banner covers only the first load, before any page exists. Once a page exists, the
        // spinner below takes over, so the two "loading" keys are never used together.
        if (work.refused == null && phase == null && model.loading) {
            item("loading") { loadingBanner() }
        }
        if (clear && phase != null) {
            // Stats appear only when the summary is non-empty and rows have arrived.
            if (!phase.summary.isEmpty() && report != null) item("stats") { Stats(phase, paper = false, modifier = Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp)) }
            if (report == null && model.loading) item("loading") { loadingSpinner() }
            if (report != null) {
                val columns = model.columns()
                val rows = report.rows
                // Row uid (or its index when blank), tagged with the page offset.
                val key = { index: Int, row: ReportRow -> "${row.uid.ifEmpty { "row$index" }}#${report.offset}" }
                // For example, a row with a blank uid at index 3 on a page at offset 50 gets the
                // key "row3#50".
                itemsIndexed(rows, key = key) { index, row -> RowItem(rows, model, phase, columns, scope, dispatcher, index, row) }
                // A total of zero shows the page note instead of a pager. Any other total shows
                // the pager, even when every row fits on one page.
                if (report.total == 0L) item("none") { NoRows(phase) }
                else item("pager") { pagerItem(report, scope, dispatcher, model) }
            }
        }
    }
}

@Composable
private fun LazyItemScope.loadingBanner() {
    Text("Loading…", style = MaterialTheme.typography.labelSmall, color = Brand.inkDim, modifier = Modifier.padding(horizontal = Sp.lg, vertical = Sp.sm))
}

@Composable
private fun LazyItemScope.loadingSpinner() {
    Box(Modifier.fillMaxWidth().padding(Sp.lg), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) }
}

@Composable
private fun LazyItemScope.RowItem(
    rows: List<ReportRow>,
    model: ReportModel,
    phase: ReportPage,
    columns: List<String>,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    index: Int,
    row: ReportRow,
) {
    // Only "sale" and "pcv" rows that carry at least one ref respond to taps. Other rows still
    // draw the trailing arrow.
    val hasLink = (row.linkKind == "sale" || row.linkKind == "pcv") && row.refs.isNotEmpty()
    ListItem(
        modifier = Modifier.clickable(enabled = hasLink) { model.open(row, scope, dispatcher) }.padding(horizontal = Sp.sm),
        headlineContent = {
            Column(Modifier.padding(vertical = 2.dp)) {
                // The diff line appears only for audit rows on the "audit-events" report with
                // exactly two refs. Each ref is cut to its first 8 characters, so "abcdef123456"
                // shows as "abcdef12".
                if (phase.kind == "audit-events" && row.linkKind == "audit" && row.refs.size == 2) {
                    val ids = row.refs
                    val one = ids.getOrElse(0) { "" }.take(8)
                    val two = ids.getOrElse(1) { "" }.take(8)
                    Text("diff: $one → $two", style = MaterialTheme.typography.bodySmall, color = Brand.gold)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Sp.xs)) {
                    // One equally weighted cell is drawn per column. A row with fewer cells shows
                    // blanks, extra cells are not drawn, and the first column is set in medium
                    // weight.
                    columns.forEachIndexed { column, _ ->
                        Text(row.cells.getOrElse(column) { "" }, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, fontWeight = if (column == 0) FontWeight.Medium else FontWeight.Normal, modifier = Modifier.weight(1f))
                    }
                }
            }
        },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Brand.inkDim) },
        overlineContent = if (phase.kind == "inv-reservations" || phase.kind == "shift-expected" || phase.kind == "shifts") {
            { ReservationChips(row) }
        } else null,
    )
}

@Composable
private fun LazyItemScope.pagerItem(
    report: ReportRows,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    model: ReportModel,
) {
    // For example, offset 50 with 25 rows shown and a total of 80 reads "Showing 51–75 of 80".
    val shown = report.rows.size.toLong()
    val start = report.offset + 1
    val end = report.offset + shown
    // At offset zero, First and Prev are disabled.
    val first = report.offset == 0L
    Row(Modifier.fillMaxWidth().padding(Sp.md), verticalAlignment = Alignment.CenterVertically) {
        Text("Showing $start–$end of ${report.total}", color = Brand.inkDim, modifier = Modifier.weight(1f))
        OutlinedButton({ scope.launch(dispatcher) { model.page(0L, pin = true) } }, enabled = !first) { Text("First") }
        // When the offset is below RPT_PAGE, Prev clamps the target offset to 0 rather than going
        // negative.
        OutlinedButton({ scope.launch(dispatcher) { model.page(maxOf(0L, report.offset - RPT_PAGE), pin = true) } }, enabled = !first) { Text("‹ Prev") }
        // Next stays enabled until the report marks this page as the last one.
        OutlinedButton({ scope.launch(dispatcher) { model.page(report.offset + RPT_PAGE, pin = true) } }, enabled = !report.last) { Text("Next ›") }
    }
}

@Composable
fun NoRows(page: ReportPage) {
    // A non-empty page note replaces the default empty-range text.
    Text(if (page.note.isNotEmpty()) page.note else "No rows in range.", style = MaterialTheme.typography.labelSmall, color = Brand.inkDim, modifier = Modifier.padding(Sp.lg))
}
