package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.CashupListRow
import com.obrevik.pos.core.CashupsList
import com.obrevik.pos.core.CashupsScreen
import com.obrevik.pos.core.ListColumn
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.ListSelection
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PickerButton
import com.obrevik.posv3.ui.common.StatusChip
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.cashups.`ComposableSingletons$CashupsHistoryKt` as Parts

// The cashup history under the today card: reading buttons, the toolbar, the table (tablet) or
// cards (phone), and the pager.

/** The date-range picker of the history: the screen's ranges by their label key. */
internal fun rangePicker(screen: CashupsScreen, chosen: String, onChoose: (String) -> Unit) = ListPicker(
    label = Words.t("rp_ranges"),
    icon = Icons.Filled.DateRange,
    options = screen.dateRanges.map { Option(it.labelKey, l(it.labelKey)) },
    chosen = chosen,
    tag = "CashupsRange",
    narrows = true,
    onChoose = onChoose,
)

/** The history heading with the X and Z reading buttons the operator may print. */
@Composable
internal fun HistoryBar(screen: CashupsScreen?, live: Boolean, onOpenReadings: (Boolean) -> Unit) {
    val brand = LocalBrand.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(l("module_cashups"), Modifier.weight(1f), color = brand.ink, style = if (live) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium)
        if (screen?.canXReading == true) {
            FilledTonalButton(onClick = { onOpenReadings(false) }, modifier = Modifier.testTag("CashupsXReading"), content = Parts.`lambda$-1170648570`)
        }
        if (screen?.canZReading == true) {
            FilledTonalButton(onClick = { onOpenReadings(true) }, modifier = Modifier.testTag("CashupsZReading"), content = Parts.`lambda$-1682810243`)
        }
    }
}

/** The search box: typing updates the text, the keyboard's search runs it at once. */
@Composable
private fun SearchBox(tools: HistoryTools, modifier: Modifier) {
    OutlinedTextField(
        value = tools.search,
        onValueChange = tools.onSearchText,
        modifier = modifier.testTag("CashupsSearch"),
        label = Parts.`lambda$-882607457`,
        leadingIcon = Parts.`lambda$1098554622`,
        trailingIcon = if (tools.search.isEmpty()) null else {
            { IconButton(onClick = { tools.onSearchText(""); tools.onSearchNow("") }, content = Parts.`lambda$1846158171`) }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { tools.onSearchNow(tools.search) }),
    )
}

/** The range picker, the quick filters and the status chip. */
@Composable
private fun Chips(tools: HistoryTools) {
    tools.ranges?.let { PickerButton(it) }
    tools.filters.forEach { f ->
        val on = f.value in tools.filtersOn
        FilterChip(
            selected = on,
            onClick = { tools.onFilters(if (on) tools.filtersOn - f.value else tools.filtersOn + f.value) },
            label = { Text(f.label, maxLines = 1) },
            leadingIcon = Parts.`lambda$-1027121950`,
            modifier = Modifier.testTag("CashupsFilter_${f.value}"),
        )
    }
    tools.status?.let { StatusChip(it) }
}

/** Select mode and the batch delete and restore for the ticked rows; only for operators who correct
 *  cash-ups. */
@Composable
private fun Batch(tools: HistoryTools, selection: ListSelection) {
    if (!tools.corrects) return
    if (!selection.selecting) {
        IconButton(onClick = { selection.selecting = true }, modifier = Modifier.testTag("CashupsSelect"), content = Parts.`lambda$-565141283`)
        return
    }
    val ids = selection.ticked.toList()
    if (tools.deletes) Button(onClick = { tools.onDelete(ids) }, enabled = ids.isNotEmpty(), modifier = Modifier.testTag("CashupsDelete"), content = Parts.`lambda$2124971197`)
    if (tools.restores) FilledTonalButton(onClick = { tools.onRestore(ids) }, enabled = ids.isNotEmpty(), modifier = Modifier.testTag("CashupsRestore"), content = Parts.`lambda$-1126834010`)
    IconButton(onClick = { selection.clear() }, modifier = Modifier.testTag("CashupsSelectDone"), content = Parts.`lambda$569139504`)
}

/** Tablet toolbar: chips on the left, search and the batch actions on the right, on one line. */
@Composable
internal fun TabletToolbar(tools: HistoryTools, selection: ListSelection) {
    Row(Modifier.fillMaxWidth().testTag("CashupsToolbar"), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Chips(tools)
        }
        SearchBox(tools, Modifier.widthIn(max = 320.dp))
        Batch(tools, selection)
    }
}

/** Phone toolbar: search on its own line, then the scrolling chips and the batch actions. Select is
 *  offered only while there are rows to tick. */
@Composable
internal fun PhoneToolbar(tools: HistoryTools, selection: ListSelection, rows: List<CashupListRow>) {
    Column(Modifier.fillMaxWidth().testTag("CashupsToolbar"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SearchBox(tools, Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Chips(tools)
            if (rows.isNotEmpty() || selection.selecting) Batch(tools, selection)
        }
    }
}

/** No cash-ups in the list: the words, and a start button for the first shift. */
@Composable
internal fun HistoryEmpty(list: CashupsList?, creating: Boolean, onStart: () -> Unit) {
    val brand = LocalBrand.current
    Column(Modifier.fillMaxWidth().padding(vertical = 32.dp).testTag("CashupsEmpty"), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Icon(Icons.Filled.Inbox, null, Modifier.size(40.dp), tint = brand.muted)
        Text(l("cashups_no_cashups_to_display"), color = brand.muted, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        // Only an unfiltered empty list offers the start: a narrowed one is empty because of the filter.
        if (list != null && !list.narrowed && !list.filtered) {
            FilledTonalButton(onClick = onStart, enabled = !creating, modifier = Modifier.testTag("CashupsEmptyStart")) {
                Icon(Icons.Filled.LockOpen, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(l("rpos_cashups_verify"))
            }
        }
    }
}

/** The columns a width shows: the closing columns from [CashupColumns.closedOn], the payment columns
 *  from [CashupColumns.wide], the totals from [CashupColumns.full]. */
private fun shownColumns(screen: CashupsScreen, columns: CashupColumns): List<ListColumn> = screen.columns.filter {
    when (it.key) {
        "close_date", "close_employee", "closed_amount_cash" -> columns.closedOn
        "closed_amount_due", "closed_amount_card", "closed_amount_check" -> columns.wide
        "total", "change" -> columns.full
        else -> true
    }
}

private fun widthOf(key: String): Dp = when (key) {
    "open_date", "close_date" -> 170.dp
    "open_employee", "close_employee" -> 150.dp
    else -> 120.dp
}

/** Text columns start-aligned; amounts end-aligned. */
private fun endAligned(key: String) = key !in setOf("open_date", "close_date", "open_employee", "close_employee", "state")

/** A row's text for a column key. */
private fun cellOf(row: CashupListRow, key: String): String = when (key) {
    "open_date" -> row.openDateText
    "open_employee" -> row.openedBy
    "open_amount_cash" -> row.openAmountText
    "transfer_amount_cash" -> row.transferText
    "close_date" -> row.closeDateText
    "close_employee" -> row.closedBy
    "closed_amount_cash" -> row.closedAmountText
    "closed_amount_due" -> row.dueText
    "closed_amount_card" -> row.cardText
    "closed_amount_check" -> row.checkText
    "total" -> row.totalText
    "change" -> row.change
    else -> ""
}

/** The tablet table head: sortable columns sort on tap and show the current order. */
@Composable
internal fun TableHead(screen: CashupsScreen, list: CashupsList, columns: CashupColumns, selection: ListSelection, onSort: (String) -> Unit) {
    val brand = LocalBrand.current
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("CashupsHead"), verticalAlignment = Alignment.CenterVertically) {
            // Room for the tick boxes keeps the head over the cells.
            if (selection.selecting) Spacer(Modifier.width(48.dp))
            shownColumns(screen, columns).forEach { c ->
                val sorted = list.sorted && list.sort == c.key
                Row(
                    Modifier.width(widthOf(c.key)).then(if (c.sortable) Modifier.clickable { onSort(c.key) } else Modifier).padding(horizontal = 6.dp).testTag("CashupsHead_${c.key}"),
                    horizontalArrangement = if (endAligned(c.key)) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(l(c.labelKey), color = brand.muted, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (sorted) Icon(if (list.order == "desc") Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward, null, Modifier.size(16.dp))
                }
            }
            Text(l("rpos_cashups_state_closed"), Modifier.weight(1f).padding(horizontal = 6.dp), color = brand.muted, style = MaterialTheme.typography.labelLarge, maxLines = 1)
        }
        HorizontalDivider()
    }
}

/** The state chip of a row: open, or the count's verdict (and the e-wallet's, when counted). */
@Composable
private fun RowState(row: CashupListRow) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        if (row.open) Chip("open", CashupWords.state("open"), tag = "CashupState_${row.cashupId}")
        else Chip(row.verdict.state, CashupWords.badge(row.verdict), tag = "CashupState_${row.cashupId}")
        row.walletVerdict?.let { Chip(it.state, CashupWords.gcashSaid(it)) }
    }
}

/** One cash-up as a table row: tap opens its slip (an open one's says it is still open); the edit
 *  button opens the full editor. */
@Composable
internal fun TableRow(
    row: CashupListRow,
    columns: CashupColumns,
    corrects: Boolean,
    selection: ListSelection,
    modifier: Modifier,
    onSlip: (CashupListRow) -> Unit,
    onEdit: (CashupListRow) -> Unit,
    screen: CashupsScreen? = null,
) {
    val brand = LocalBrand.current
    val keys = screen?.let { shownColumns(it, columns).map { c -> c.key } }
        ?: listOf("open_date", "open_employee", "open_amount_cash", "transfer_amount_cash") +
            (if (columns.closedOn) listOf("close_date", "close_employee", "closed_amount_cash") else emptyList())
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().clickable { onSlip(row) }.padding(vertical = 6.dp).testTag("CashupRow_${row.cashupId}"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (selection.selecting) Checkbox(checked = row.cashupId in selection.ticked, onCheckedChange = { selection.toggle(row.cashupId) }, modifier = Modifier.testTag("CashupTick_${row.cashupId}"))
            keys.forEach { k ->
                Text(cellOf(row, k), Modifier.width(widthOf(k)).padding(horizontal = 6.dp), color = brand.ink, style = MaterialTheme.typography.bodyMedium,
                    textAlign = if (endAligned(k)) TextAlign.End else TextAlign.Start, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(Modifier.weight(1f).padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                RowState(row)
                Spacer(Modifier.weight(1f))
                if (corrects) IconButton(onClick = { onEdit(row) }, modifier = Modifier.testTag("CashupEdit_${row.cashupId}")) { Icon(Icons.Filled.Edit, Words.t("edit")) }
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}

/** One cash-up as a card on a phone: opening, closing and the verdict. */
@Composable
internal fun CardRow(
    row: CashupListRow,
    selection: ListSelection,
    corrects: Boolean,
    modifier: Modifier,
    onSlip: (CashupListRow) -> Unit,
    onEdit: (CashupListRow) -> Unit,
) {
    val brand = LocalBrand.current
    Card(
        modifier.fillMaxWidth().clickable {
            if (selection.selecting) selection.toggle(row.cashupId) else onSlip(row)
        }.testTag("CashupRow_${row.cashupId}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Row(Modifier.padding(start = 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (selection.selecting) Checkbox(checked = row.cashupId in selection.ticked, onCheckedChange = { selection.toggle(row.cashupId) }, modifier = Modifier.testTag("CashupTick_${row.cashupId}"))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(row.openDateText, color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                Text("${row.openedBy} · ${row.openAmountText}", color = brand.muted, style = MaterialTheme.typography.bodySmall)
                if (!row.open) Text("${row.closeDateText} · ${row.closedBy} · ${row.closedAmountText}", color = brand.muted, style = MaterialTheme.typography.bodySmall)
                RowState(row)
            }
            if (corrects && !selection.selecting) IconButton(onClick = { onEdit(row) }, modifier = Modifier.testTag("CashupEdit_${row.cashupId}")) { Icon(Icons.Filled.Edit, Words.t("edit")) }
        }
    }
}

/** One history row for the page's list: the table row on a tablet, the card on a phone. The row the
 *  page points at ([targeted]) fades with [fade]. */
@Composable
internal fun CashupRow(
    row: CashupListRow,
    live: Boolean,
    columns: CashupColumns,
    model: CashupsModel,
    screen: CashupsScreen,
    onSlip: (Long) -> Unit,
    onEdit: (Long) -> Unit,
    fade: Float,
    targeted: Boolean,
) {
    val faded = Modifier.graphicsLayer { alpha = if (targeted) fade else 1f }
    if (live) TableRow(row, columns, screen.corrects, model.selection, faded, { onSlip(it.cashupId) }, { onEdit(it.cashupId) }, screen)
    else CardRow(row, model.selection, screen.corrects, faded.padding(bottom = 8.dp), { onSlip(it.cashupId) }, { onEdit(it.cashupId) })
}

/** Back and next by one page of the list's size, the page links between, and "x of y" on a tablet. */
@Composable
internal fun HistoryPager(list: CashupsList, live: Boolean, onPage: (Long) -> Unit) {
    val brand = LocalBrand.current
    // A zero limit means one page holds every row.
    val size = if (list.limit > 0) list.limit else maxOf(list.total, 1L)
    Row(Modifier.fillMaxWidth().padding(top = 8.dp).testTag("CashupsPager"), verticalAlignment = Alignment.CenterVertically) {
        if (live) Text("${list.page} / ${list.pages}", Modifier.weight(1f), color = brand.muted, style = MaterialTheme.typography.bodySmall)
        IconButton(onClick = { onPage(maxOf(0L, list.offset - size)) }, enabled = list.offset > 0, modifier = Modifier.testTag("CashupsPagerBack"), content = Parts.`lambda$566681420`)
        Row(if (live) Modifier else Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.Center) {
            // Page links are page numbers from 1; the current one is bold and does nothing.
            list.pageLinks.forEach { n ->
                TextButton(onClick = { if (n != list.page) onPage((n - 1) * size) }, modifier = Modifier.testTag("CashupsPage_$n")) {
                    Text("$n", fontWeight = if (n == list.page) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        IconButton(onClick = { onPage(list.offset + size) }, enabled = list.offset + size < list.total, modifier = Modifier.testTag("CashupsPagerNext"), content = Parts.`lambda$-1340649483`)
    }
}
