package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportColumn
import com.obrevik.pos.core.ReportLines
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRow
import com.obrevik.pos.core.ReportRows
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The report's rows: a table on tablets, cards on phones, the pager under either, and the summary
// figures.

/** Width of one table column; numbers are narrower than text. */
private fun widthOf(column: ReportColumn): Dp = if (column.numeric) 120.dp else 180.dp

/** The row's cell for [column]: cells follow the answer's column order, which may hold more
 *  columns than are shown. A missing cell reads empty. */
private fun cellOf(row: ReportRow, column: ReportColumn, all: List<ReportColumn>): String =
    row.cells.getOrElse(all.indexOfFirst { it.key == column.key }) { "" }

/** The tablet table: a head of the shown columns (sortable ones sort on tap), the rows with their
 *  lines when opened, and the pager. */
@Composable
internal fun TabletTable(model: ReportModel, scope: CoroutineScope) {
    val brand = LocalBrand.current
    val page = model.page ?: return
    val rows = model.rows ?: return
    val immediate = Dispatchers.Main.immediate
    val columns = model.columns()
    // Cells follow the answer's columns when it names them, else the page's.
    val all = rows.columns.ifEmpty { page.columns }
    if (rows.total == 0L) {
        NoRows(page)
        return
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("ReportTable")) {
        // One scroll state for the head and the rows keeps the columns aligned.
        val across = rememberScrollState()
        Row(Modifier.horizontalScroll(across).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (page.hasLines) Spacer48()
            columns.forEach { c ->
                val sortedHere = rows.sorted && rows.sort == c.key
                Row(
                    Modifier.width(widthOf(c))
                        .then(if (c.sortable) Modifier.clickable { scope.launch(immediate) { model.sort(c.key) } } else Modifier)
                        .padding(horizontal = 6.dp)
                        .testTag("ReportHead_${c.key}"),
                    horizontalArrangement = if (c.numeric) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(said(c.title), color = brand.muted, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (sortedHere) Icon(if (rows.order == "desc") Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward, null, Modifier.padding(start = 2.dp).width(16.dp))
                }
            }
        }
        HorizontalDivider()
        rows.rows.forEachIndexed { i, row ->
            Row(Modifier.horizontalScroll(across).padding(vertical = 6.dp).testTag("ReportRow_$i"), verticalAlignment = Alignment.CenterVertically) {
                if (page.hasLines) LinesToggle(model, scope, row.uid)
                columns.forEach { c ->
                    Text(
                        cellOf(row, c, all),
                        Modifier.width(widthOf(c)).padding(horizontal = 6.dp),
                        color = brand.ink,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = if (c.numeric) TextAlign.End else TextAlign.Start,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            model.lines[row.uid]?.let { Lines(it, Modifier.padding(start = 48.dp, bottom = 8.dp)) }
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
        ReportPager(
            rows = rows, wide = true,
            onChangePage = { p -> scope.launch(immediate) { model.page(p) } },
            onChangePageB = { p -> scope.launch(immediate) { model.page(p) } },
        )
    }
}

@Composable
private fun Spacer48() = androidx.compose.foundation.layout.Spacer(Modifier.width(48.dp))

/** Opens or closes a row's lines. */
@Composable
private fun LinesToggle(model: ReportModel, scope: CoroutineScope, uid: String) {
    val open = uid in model.lines
    IconButton(onClick = { scope.launch(Dispatchers.Main.immediate) { model.toggleLines(uid) } }, modifier = Modifier.testTag("ReportLines_$uid")) {
        Icon(if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, Words.t(if (open) "rp_lines_hide" else "rp_lines_show"))
    }
}

/** A row's lines: a small table of their own columns. */
@Composable
private fun Lines(lines: ReportLines, modifier: Modifier) {
    val brand = LocalBrand.current
    Column(modifier.horizontalScroll(rememberScrollState())) {
        Row {
            lines.columns.forEach { c ->
                Text(said(c.title), Modifier.width(widthOf(c)).padding(horizontal = 6.dp), color = brand.muted, style = MaterialTheme.typography.labelMedium,
                    textAlign = if (c.numeric) TextAlign.End else TextAlign.Start)
            }
        }
        lines.rows.forEach { cells ->
            Row {
                lines.columns.forEachIndexed { i, c ->
                    Text(cells.getOrElse(i) { "" }, Modifier.width(widthOf(c)).padding(horizontal = 6.dp), color = brand.ink, style = MaterialTheme.typography.bodySmall,
                        textAlign = if (c.numeric) TextAlign.End else TextAlign.Start)
                }
            }
        }
    }
}

/** One row as a card on a phone: each shown column as label and value, its number, and its lines
 *  when the page has them. */
@Composable
internal fun RowCard(
    model: ReportModel,
    page: ReportPage,
    columns: List<ReportColumn>,
    row: ReportRow,
    number: Int,
    onLines: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val brand = LocalBrand.current
    val all = model.rows?.columns?.ifEmpty { null } ?: page.columns
    Card(modifier.fillMaxWidth().testTag("ReportCard_$number"), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text("#${(model.rows?.offset ?: 0L) + number}", color = brand.muted, style = MaterialTheme.typography.labelSmall)
            columns.forEach { c ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Text(said(c.title), Modifier.weight(1f), color = brand.muted, style = MaterialTheme.typography.bodySmall)
                    Text(cellOf(row, c, all), Modifier.weight(1.4f), color = brand.ink, style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.End, fontWeight = if (c == columns.first()) FontWeight.Medium else FontWeight.Normal)
                }
            }
            row.afterExpenses?.let {
                Text(it, Modifier.fillMaxWidth().padding(top = 4.dp), color = brand.muted, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.End)
            }
            if (page.hasLines) {
                val open = row.uid in model.lines
                TextButton(onClick = { onLines(row.uid) }, modifier = Modifier.testTag("ReportLines_${row.uid}")) {
                    Text(Words.t(if (open) "rp_lines_hide" else "rp_lines_show"))
                }
                model.lines[row.uid]?.let { Lines(it, Modifier) }
            }
        }
    }
}

/** The pager: back and next step one page ([onChangePageB]); the page links jump ([onChangePage]).
 *  Both take the offset of the page to show. [wide] adds the "rows x–y of z" line beside it. */
@Composable
internal fun ReportPager(
    rows: ReportRows,
    wide: Boolean,
    onChangePage: (Long) -> Unit,
    onChangePageB: (Long) -> Unit,
) {
    val brand = LocalBrand.current
    // A zero limit means one page holds every row.
    val size = if (rows.limit > 0) rows.limit else maxOf(rows.total, 1L)
    val first = rows.offset <= 0L
    val last = rows.offset + size >= rows.total
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("ReportPager"), verticalAlignment = Alignment.CenterVertically) {
        if (wide) {
            val end = minOf(rows.offset + rows.rows.size, rows.total)
            Text("${rows.offset + 1}–$end / ${rows.total}", Modifier.weight(1f), color = brand.muted, style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = { onChangePageB(maxOf(0L, rows.offset - size)) }, enabled = !first, modifier = Modifier.testTag("ReportPagerBack"),
            content = ComposableSingletonsReportTable.backIcon)
        Row(if (wide) Modifier else Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.Center) {
            // Page links are page numbers from 1; the current one is shown bold and does nothing.
            rows.pages.forEach { n ->
                val current = n == rows.page
                TextButton(onClick = { if (!current) onChangePage((n - 1) * size) }, modifier = Modifier.testTag("ReportPage_$n")) {
                    Text("$n", fontWeight = if (current) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        IconButton(onClick = { onChangePageB(rows.offset + size) }, enabled = !last, modifier = Modifier.testTag("ReportPagerNext"),
            content = ComposableSingletonsReportTable.nextIcon)
    }
}

/** The report's summary figures: label and value, with the after-tax and after-expenses values
 *  when the report gives them. Side by side on a tablet, one under another on a phone. */
@Composable
internal fun Stats(page: ReportPage, tablet: Boolean, modifier: Modifier = Modifier) {
    val brand = LocalBrand.current
    FlowRow(modifier.fillMaxWidth().testTag("ReportStats"), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        page.summary.forEach { s ->
            Card(
                Modifier.then(if (tablet) Modifier.width(220.dp) else Modifier.fillMaxWidth()).testTag("ReportStat_${s.key}"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            ) {
                Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(l(s.labelKey), color = brand.muted, style = MaterialTheme.typography.labelMedium)
                    Text(s.value, color = brand.ink, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    s.afterTax?.let { Text(it, color = brand.muted, style = MaterialTheme.typography.bodySmall) }
                    s.expensesText?.let { Text(it, color = brand.muted, style = MaterialTheme.typography.bodySmall) }
                    s.afterExpenses?.let { Text(it, color = brand.ink, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}
