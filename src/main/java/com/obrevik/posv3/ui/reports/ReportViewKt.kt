/*
 * Draws one report screen from the state held in a ReportModel and sends each user action back to
 * that model. ReportView calls model.open when it first composes and again on each tap of the run
 * button. It then lays out either a scrolling tablet column or a phone LazyColumn, and both reuse
 * Head, Inputs and Refusals. Date, time, range and filter picks become key–value pairs passed to
 * model.change, while sorting, paging and running launch suspend calls on
 * Dispatchers.Main.immediate in a scope tied to the composition. Column visibility is toggled on
 * the model directly, and the model's work, page, rows, loading and failed values decide which
 * sections appear.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.LocalTablet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventRepeat
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ListPicker
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PickerButton
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.ReportDates
import com.obrevik.pos.core.ReportFilter
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.ButtonWords
import androidx.compose.material.icons.filled.Close
import com.obrevik.posv3.ui.common.TextButton
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import com.obrevik.pos.core.ReportPage
import com.obrevik.pos.core.ReportRows
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.pos.core.ReportViewChoice
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.ui.text.font.FontWeight
import com.obrevik.posv3.ui.common.ChoiceSheet
import com.obrevik.posv3.ui.common.localTablet
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.semantics.Role
import com.obrevik.posv3.ui.common.Button
import com.obrevik.pos.core.ReportColumn

/**
 * Entry composable for one report. onBack is wired to the header's back button, and onView
 * receives a view's report and segments when another view pill is chosen.
 */
@Composable
fun ReportView(model: ReportModel, onBack: () -> Unit, onView: (String, List<String>) -> Unit) {
    val brand = LocalBrand.current
    // This scope is cancelled when the screen leaves composition, so loads launched from the run
    // button stop with it.
    val scope = rememberCoroutineScope()
    val immediate = Dispatchers.Main.immediate
    val work = model.work
    // This flag alone decides between the tablet column and the phone list below.
    val tablet = LocalTablet.current
    // Keyed on model, so the first load runs once per model instance rather than on every
    // recomposition; passing in a different model starts it again.
    LaunchedEffect(model) { launch(immediate) { model.open() } }

    Column(Modifier.fillMaxSize().testTag("ReportPage")) {
        // Progress bar and status text, shown only while slow work is running
        Appearing(work.slow != null) {
            Column {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                // work.slow is read again here because the null check in the Appearing condition
                // does not carry into this lambda.
                Text(work.slow ?: "", Modifier.padding(start = 16.dp, top = 4.dp).testTag("ReportProgressText"), color = brand.muted, style = MaterialTheme.typography.bodySmall)
            }
        }

        // Shared by both layouts so the run button looks and behaves the same. It is disabled
        // while model.loading is true, and during that time its label is replaced by a small white
        // spinner, so a second run cannot start mid-load.
        val runReport: @Composable () -> Unit = {
            Button(onClick = { scope.launch(immediate) { model.open() } }, enabled = !model.loading, modifier = Modifier.fillMaxWidth().height(52.dp).testTag("RunReport")) { if (model.loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text("Run report") }
        }
        // The tablet stacks every section in one vertically scrolling Column, while the phone
        // hands everything to PhoneReport's lazy list.
        if (tablet) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
                Head(model, onBack, onView)
                runReport()
                // A refused work hides everything below the run button, leaving only the header
                // with its fallback title.
                if (work.refused == null) {
                    Inputs(model, scope)
                    Refusals(model)
                    val page = model.page
                    // A missing page, a page refusal, a page failure or a model failure replaces
                    // the table. In that case the spinner shows only for a first load, when
                    // loading is on and no page exists yet; any error bar comes from Refusals
                    // above.
                    if (page == null || page.refused != null || page.failed != null || model.failed != null) {if (model.loading && model.page == null) Loading()} else {
                        Spacer(Modifier.height(12.dp))
                        TabletTable(model, scope)
                        // Stats follow the table only when the page has summary entries and rows
                        // have loaded.
                        model.page?.let { current ->
                            if (current.summary.isNotEmpty() && model.rows != null) {
                                Spacer(Modifier.height(12.dp))
                                Stats(current, tablet = true, modifier = Modifier.padding(horizontal = 16.dp))
                            }
                        }
                    }
                }
            }
        } else {
            // The phone list receives the same runReport lambda, so both layouts share one run
            // button.
            PhoneReport(model, scope, onBack, onView, runReport)
        }
    }
}

// Input row of the report screen: the date range, time and filter pickers,
// and the sort and columns chips.
@Composable
private fun Inputs(model: ReportModel, scope: CoroutineScope) {
	// Nothing renders until a page exists, and a refused page shows no inputs because Refusals
	// reports it instead.
	val page = model.page ?: return
	if (page.refused != null) return
	val immediate = Dispatchers.Main.immediate
	val tablet = LocalTablet.current
	// Remembered so the callback handed to every chip stays the same object across recompositions.
	// Each call launches model.change with its pairs; a date pick, for example, sends start and
	// end together in one call.
	val change: (Array<Pair<String, String>>) -> Unit = remember(scope, immediate, model) { { pairs -> scope.launch(immediate) { model.change(pairs) } } }
	Row(
		Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp).testTag("ReportInputs").semantics { contentDescription = l("reports_report_input") },
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The chips share the outer row's remaining width and scroll sideways when they overflow,
		// which keeps the tablet columns chip pinned at the end.
		Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
			// Date, time and range chips appear only when the page carries dates, and times are
			// editable only when dates.withTime is set.
			page.dates?.let { dates ->
				DatesChip(dates) { from, to -> change(arrayOf("start" to from, "end" to to)) }
				if (dates.withTime) {
					TimeChip(dates, false) { change(arrayOf("start" to it)) }
					TimeChip(dates, true) { change(arrayOf("end" to it)) }
				}
				// Preset ranges: the one matching the current dates is selected; picking one sets start and end.
				val activeRange = dates.ranges.firstOrNull { it.from.take(10) == dates.start.take(10) && it.to.take(10) == dates.end.take(10) }
				// A picked key is looked up again by labelKey, and that range's from and to are
				// sent unchanged; a key with no matching range changes nothing.
				PickerButton(ListPicker(Words.t("rp_ranges"), Icons.Filled.EventRepeat,
					dates.ranges.map { Option(it.labelKey, l(it.labelKey)) }, activeRange?.labelKey, "ReportRange") { key ->
					dates.ranges.firstOrNull { it.labelKey == key }?.let { change(arrayOf("start" to it.from, "end" to it.to)) }
				})
			}
			// Each filter picker writes under its own filter name.
			page.filters.forEach { f -> FilterPicker(f) { value -> change(arrayOf(f.name to value)) } }
			// Sort and columns chips sit in the scrolling chip row on phones only.
			if (!tablet) {
				if (model.rows != null) SortChip(model, scope)
				if (page.columns.isNotEmpty()) ColumnsChip(model)
			}
		}
		// Tablet: the columns chip sits outside the scrolling row.
		if (tablet && page.columns.isNotEmpty()) {
			Spacer(Modifier.width(12.dp))
			ColumnsChip(model)
		}
	}
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatesChip(dates: ReportDates, onPick: (String, String) -> Unit) {
    // Dialog visibility is local to this chip and is not kept in the model.
    var showPicker by remember { mutableStateOf(false) }
    // Both ends are formatted with the page's dateFormat and joined with an en dash; the same text
    // feeds the chip label and its spoken description.
    val summary = "${PhpDates.formatDay(dates.start, dates.dateFormat)} \u2013 ${PhpDates.formatDay(dates.end, dates.dateFormat)}"
    AssistChip(
        onClick = { showPicker = true },
        label = { Text(summary, maxLines = 1) },
        // The spoken name says what the two dates stand for.
        modifier = Modifier.testTag("ReportDates").semantics { contentDescription = "${l("reports_date_range")}: $summary" },
        leadingIcon = { Icon(Icons.Outlined.DateRange, null, Modifier.size(18.dp), tint = LocalBrand.current.muted) },
        trailingIcon = { Icon(Icons.Outlined.ArrowDropDown, null, Modifier.size(18.dp), tint = LocalBrand.current.muted) }
    )
    if (showPicker) {
        // The state is created when the dialog opens, so it starts from the dates current at that
        // moment. A value that millis cannot read gives null and leaves that end unselected.
        val state = rememberDateRangePickerState(millis(dates.start), millis(dates.end))
        // Dismissing or cancelling closes the dialog with no change. Confirm stays disabled until
        // a start day is picked.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = { TextButton(modifier = Modifier.testTag("ReportDatesPick"), enabled = state.selectedStartDateMillis != null, onClick = {
                val start = state.selectedStartDateMillis
                // A single picked day counts as a one-day range.
                val end = state.selectedEndDateMillis ?: start
                showPicker = false
                if (start != null && end != null) {
                    // withDay swaps only the day of each end and keeps its old time part, so
                    // picking new days does not reset a chosen time.
                    onPick(withDay(dates.start, dayOf(start), dates.withTime, false), withDay(dates.end, dayOf(end), dates.withTime, true))
                }
            }) { ButtonWords(Icons.Filled.Check, Words.t("form_date_pick")) } },
            dismissButton = { TextButton(modifier = Modifier.testTag("ReportDatesCancel"), onClick = { showPicker = false }) { ButtonWords(Icons.Filled.Close, Words.t("cancel")) } }
        ) { DateRangePicker(state, Modifier.weight(1f).testTag("ReportDatesPicker"), title = { Text(l("reports_date_range")) }) }
    }
}


/**
 * Converts a stored value's day to epoch milliseconds at UTC midnight, the form the date range
 * picker state takes. Returns null when PhpDates.day returns null.
 */
private fun millis(value: String): Long? = PhpDates.day(value)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
/**
 * Reads picker milliseconds back in UTC. Using UTC in both directions keeps the picked day from
 * shifting by a time zone.
 */
private fun dayOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
/**
 * Without time, the result is only the ISO day. With time, it appends everything after the first
 * 10 characters of the old value when that value is at least 19 characters long, else a default.
 * An old start ending in 08:30:00 keeps 08:30:00, while a day-only end gets the new day plus
 * 23:59:59.
 */
private fun withDay(was: String, day: LocalDate, withTime: Boolean, end: Boolean): String =
    if (!withTime) "$day" else "$day${was.takeIf { it.length >= 19 }?.substring(10) ?: if (end) " 23:59:59" else " 00:00:00"}"

// ── Phone layout ─────────────────────────────────────────────────────────────────

/** Phone-layout list item: the report pager, whose two page callbacks each launch a
 *  page load on the given dispatcher. */
@Composable private fun phoneReportItem(
    rows: ReportRows,
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
) {
    // Both callbacks go to ReportPager, and each launches model.page with the page number it
    // receives.
    val onPage: (Long) -> Unit = { p -> loadPageFirst(scope, dispatcher, model, p) }
    val onPageB: (Long) -> Unit = { p -> loadPageSecond(scope, dispatcher, model, p) }
    Box(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) {
        ReportPager(
            rows = rows, wide = false,
            onChangePage = onPage, onChangePageB = onPageB,
        )
    }
}

/**
 * Launches model.page(p) on the given dispatcher within scope and returns without waiting for the
 * load to finish.
 */
private fun loadPageFirst(
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
    p: Long,
) {
    scope.launch(dispatcher) { model.page(p) }
}

/**
 * Makes the same launch as loadPageFirst and serves the pager's second page callback.
 */
private fun loadPageSecond(
    scope: kotlinx.coroutines.CoroutineScope,
    dispatcher: kotlinx.coroutines.MainCoroutineDispatcher,
    model: ReportModel,
    p: Long,
) {
    scope.launch(dispatcher) { model.page(p) }
}

/** Centered spinner with a localized "loading" caption. */
@Composable fun Loading() {
    val b = LocalBrand.current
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
    Text(l(page.noRowsKey), Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp).testTag("ReportNoRows"),
        color = b.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
}

// Report header: back button, title and subtitle, and the in-app view pills
// (beside the title on a tablet, below it on a phone; shown only for two or more views).
@Composable
internal fun Head(model: ReportModel, onBack: () -> Unit, onView: (String, List<String>) -> Unit) {
    val brand = LocalBrand.current
    val tablet = LocalTablet.current
    // A refused work or page falls back to the plain reports title with no subtitle.
    val page = model.page
    // Either a work-level or a page-level refusal triggers the fallback title.
    val fallback = model.work.refused != null || page?.refused != null
    // With no page and no refusal, the title stays empty while the first load runs.
    val title = when {
        fallback -> l("module_reports")
        page == null -> ""
        else -> said(page.title)
    }
    // Print-only subtitle is suppressed on screen.
    val subtitle = if (page == null || fallback || page.subtitlePrintOnly) "" else said(page.subtitle)
    // In-app views only; none when falling back.
    val views = if (page == null || fallback) emptyList() else page.views.filter { it.inApp }

    Column(Modifier.fillMaxWidth().padding(start = 8.dp, end = 16.dp, top = 4.dp)) {
        TextButton(
            onClick = onBack,
            modifier = Modifier.testTag("ReportBack"),
            contentPadding = PaddingValues(start = 8.dp, end = 16.dp),
        ) { Text("‹  Reports", color = brand.ink, style = MaterialTheme.typography.bodyMedium) }
        // The header is built once and placed in one of two ways: with weight on a tablet so the
        // pills sit to its right, and at full width on a phone so the pills drop below it.
        val header = @Composable { mod: Modifier ->
            Column(mod.padding(start = 8.dp)) {
                Text(
                    title,
                    modifier = Modifier.testTag("ReportTitle").semantics { heading() },
                    color = brand.ink,
                    style = MaterialTheme.typography.titleLarge,
                )
                if (subtitle.isNotEmpty()) {
                    Text(
                        subtitle,
                        modifier = Modifier.padding(top = 2.dp).testTag("ReportSubtitle"),
                        color = brand.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        if (tablet) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                header(Modifier.weight(1f))
                // A single view offers nothing to switch to, so pills appear only for two or more
                // in-app views.
                if (views.size >= 2) {
                    Views(views, Modifier.padding(start = 12.dp), onView = onView)
                }
            }
        } else {
            header(Modifier.fillMaxWidth())
            if (views.size >= 2) {
                Views(views, Modifier.fillMaxWidth().padding(start = 8.dp, top = 10.dp), onView = onView)
            }
        }
    }
}

/** Segmented row for switching between the report's views. */
@Composable
private fun Views(
    views: List<ReportViewChoice>,
    modifier: Modifier,
    onView: (String, List<String>) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(
        modifier = modifier.testTag("ReportViews").semantics { contentDescription = l("rpos_reports_views") },
    ) {
        views.forEachIndexed { index, choice ->
            val (glyph, label) = ReportLooks.view(choice.view)
            val current = choice.current
            // The shape comes from the index and the count, so only the first and last segments
            // get rounded outer ends.
            val shape = SegmentedButtonDefaults.itemShape(index, views.size)
            val itemModifier = Modifier.testTag("ReportViewItem_${choice.view}")
            // Tapping the current view does nothing, while another view calls onView with its
            // report and segments. The lambda is remembered per choice and onView.
            val onPick = remember(choice, onView) { { if (!choice.current) onView(choice.report, choice.segments) } }
            SegmentedButton(
                selected = current,
                onClick = onPick,
                shape = shape,
                modifier = itemModifier,
                icon = { Icon(glyph, null, Modifier.size(18.dp)) },
                label = { Text(l(label), maxLines = 1) },
            )
        }
    }
}

@Composable
private fun Refusals(model: ReportModel) {
    // Without a page, neither error bar shows.
    val page = model.page ?: return
    val refusal = page.refused
    // A page refusal takes precedence over model.failed. Its parts are turned into one message,
    // and the bar is held to at most 900 dp wide.
    if (refusal != null) {
        InfoBar(BarTone.Error, said(refusal.parts),
            Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).widthIn(max = 900.dp),
            tag = "ReportRefused")
        return
    }
    // This line is reached only when the page is not refused.
    val failure = model.failed ?: return
    InfoBar(BarTone.Error, failure, Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp), tag = "ReportFailed")
}

@Composable
private fun TimeChip(dates: ReportDates, end: Boolean, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // One chip serves both ends; end chooses which value it reads and which label, tag and default
    // time it uses.
    val value = if (end) dates.end else dates.start
    AssistChip({ open = true },
        { Text("${Words.t(if (end) "rp_to" else "rp_from")} ${PhpDates.formatTime(value, dates.timeFormat)}", maxLines = 1) },
        modifier = Modifier.testTag(if (end) "ReportEndTime" else "ReportStartTime"),
        leadingIcon = { Icon(Icons.Default.DateRange, null) })
    if (open) {
        val current = PhpDates.time(value)
        // An unreadable time starts the picker at 23:59 for the end chip and 00:00 for the start
        // chip. The false argument turns off 24-hour mode.
        val state = rememberTimePickerState(current?.hour ?: if (end) 23 else 0, current?.minute ?: if (end) 59 else 0, false)
        // Cancelling or dismissing closes the dialog without calling onPick.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton({
                    open = false
                    // Hour and minute are zero-padded to two digits, so 9 and 5 become 09:05.
                    val newTime = "${state.hour.toString().padStart(2, '0')}:${state.minute.toString().padStart(2, '0')}"
                    // Keep the old seconds if the picked hour and minute are unchanged; else snap to the start or end of the minute.
                    val seconds = if (value.length >= 19 && value.substring(11, 16) == newTime) value.substring(17, 19) else if (end) "59" else "00"
                    // The day stays as the first 10 characters of the old value and only the time
                    // changes. An end of 10:15:42 picked as 10:20 becomes 10:20:59, while picking
                    // 10:15 again keeps 10:15:42.
                    onPick("${value.take(10)} $newTime:$seconds")
                }) { Text(Words.t("ok")) }
            },
            dismissButton = { TextButton({ open = false }) { Text(Words.t("cancel")) } },
            title = { Text(Words.t("rp_time")) },
            text = { TimePicker(state) }
        )
    }
}

/**
 * One filter, a single dropdown (DropdownMenu on tablet, a labelled sheet on phone).
 */
@Composable
private fun FilterPicker(filter: ReportFilter, onChoose: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    val tablet = localTablet.current
    val label = l(filter.labelKey)
    // Each choice becomes an Option keyed by its value.
    val options = filter.choices.map { Option(it.value, said(it.words)) }
    // When the filter's value matches no choice, the filter's own label stands in for the value.
    val current = options.firstOrNull { it.value == filter.value }
    val currentLabel = current?.label ?: label
    val tag = "ReportFilter_" + filter.name
    Box(contentAlignment = Alignment.TopStart) {
        // On phones, a value label longer than 12 characters is shown alone to save width. Tablets
        // and shorter values get the "label: value" form, and the spoken description always uses
        // that full form.
        AssistChip(
            onClick = { open = true },
            label = {
                Text(
                    text = if (!tablet && currentLabel.length > 12) currentLabel else "$label: $currentLabel",
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = if (tablet) 320.dp else 240.dp),
                )
            },
            modifier = Modifier.testTag(tag)
                .semantics(mergeDescendants = false) { contentDescription = "$label: $currentLabel" },
            leadingIcon = {
                Icon(ReportLooks.filter(filter.name), null, Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(AssistChipDefaults.IconSize))
            },
        )
        // On a tablet, the menu anchors to the chip inside this Box and stays composed with
        // visibility driven by expanded. On a phone, the sheet is composed only while open.
        if (tablet) {
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // The current value gets a check and semibold text, and the others get an 18 dp
                // spacer so the labels line up. Picking closes the menu and calls onChoose, even
                // for the current value.
                options.forEach { o ->
                    DropdownMenuItem(
                        text = {
                            Text(o.label, fontWeight = if (o.value == filter.value) FontWeight.SemiBold else FontWeight.Normal)
                        },
                        onClick = { open = false; onChoose(o.value) },
                        modifier = Modifier.testTag("${tag}_${o.value}"),
                        leadingIcon = {
                            if (o.value == filter.value) Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
                            else Spacer(Modifier.size(18.dp))
                        },
                    )
                }
            }
        } else if (open) {
            // The chip's tag is passed as idPrefix, so the sheet's options share the chip's tag
            // prefix.
            ChoiceSheet(
                title = label, options = options, selected = filter.value,
                onDismiss = { open = false }, idPrefix = tag,
                onPick = { value -> open = false; onChoose(value) },
            )
        }
    }
}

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
    setFilterPickerOpen(state, false)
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
    if (text != filter.value) onSet(text)
}

/** Chip showing the current sort column; tapping it opens a sheet to pick another sortable column. */
@Composable
private fun SortChip(model: ReportModel, scope: CoroutineScope) {
    // No chip appears until rows exist, and none appears when no column is sortable.
    val rows = model.rows ?: return
    val sortable = model.columns().filter { it.sortable }
    if (sortable.isEmpty()) return
    val open = remember { mutableStateOf(false) }
    // The chip counts as sorted only when rows.sorted is true and rows.sort matches a sortable
    // column key. Otherwise it shows the generic sort word and no arrow.
    val active = sortable.find { rows.sorted && it.key == rows.sort }
    val valueTxt = active?.let { said(it.title) } ?: Words.t("rp_sort")
    // Null rather than an empty lambda, so no trailing icon is passed when unsorted.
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
    // The label is capped at 200 dp without wrapping, so long titles end in an ellipsis.
    AssistChip(
        { open.value = true },
        { Text(valueTxt, Modifier.widthIn(max = 200.dp),
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
        Modifier.testTag("ReportSortChip").semantics {
            contentDescription = Words.t("rp_sort") + ": " + valueTxt
        },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.Sort, null,
            Modifier.size(AssistChipDefaults.IconSize)) },
        trailingIcon = trailing,
    )
    if (open.value) {
        // Choosing closes the sheet first and then launches model.sort with the key; picking the
        // already active column still calls model.sort.
        ChoiceSheet(
            title = Words.t("rp_sort"),
            options = sortable.map { Option(it.key, said(it.title)) },
            selected = active?.key,
            onDismiss = { open.value = false },
            testTagPrefix = "ReportSortChip",
            onSelected = { key ->
                open.value = false
                scope.launch(Dispatchers.Main.immediate) { model.sort(key) }
            },
        )
    }
}

/**
 * Which columns to show: tick the ones you want. On a tablet the choices open
 * in a dropdown menu, otherwise in a bottom sheet.
 */
@Composable
private fun ColumnsChip(model: ReportModel) {
    // The chip needs a page for its column list, and its open flag is local to the chip.
    val page = model.page ?: return
    val open = remember { mutableStateOf(false) }
    val tablet = LocalTablet.current
    val brand = LocalBrand.current
    Box {
        AssistChip(
            onClick = { open.value = true },
            label = { Text(l("tables_columns")) },
            leadingIcon = { Icon(Icons.Default.ViewColumn, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) },
            modifier = Modifier.testTag("ReportColumns"),
        )
        if (tablet) {
            // Menu items do not close the menu, so several columns can be toggled in one visit.
            // Each toggle changes model.shown, which the checkboxes read back.
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                page.columns.forEach { column ->
                    DropdownMenuItem(
                        modifier = Modifier.testTag("ReportColumn_${column.key}"),
                        text = { Text(said(column.title)) },
                        leadingIcon = {
                            Checkbox(checked = column.key in model.shown, onCheckedChange = null)
                        },
                        onClick = { model.toggleColumn(column.key) },
                    )
                }
            }
        } else if (open.value) {
            // skipPartiallyExpanded opens the sheet straight to full height, so the column list
            // does not stop halfway.
            val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { open.value = false },
                sheetState = sheet,
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .navigationBarsPadding()
                        .testTag("ReportColumnsSheet"),
                    verticalArrangement = Arrangement.Top,
                    // horizontalAlignment governs the x-axis
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Header: title on the left, Done button after it
                    Row(
                        Modifier.fillMaxWidth().padding(start = 24.dp, end = 16.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                    // The title takes the remaining width, which pushes Done to the right end of
                    // the header.
                    Text(
                        l("tables_columns"),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = brand.ink,
                        modifier = Modifier.weight(1f),
                    )
                    // Done only closes the sheet, because each toggle has already taken effect
                    // when it was tapped.
                    Button(onClick = { open.value = false },
                        modifier = Modifier.testTag("ReportColumnsDone")) { Text(l("screens_common_button_done")) }
                    }
                    // The column list scrolls on its own inside the sheet, so the header and the
                    // Done button stay in view.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 12.dp),
                    ) {
                        // One toggleable row per column, the checkbox before the label.
                        page.columns.forEach { column ->
                            val on = column.key in model.shown
                            // The checkbox gets a null onCheckedChange, so it takes no taps of its
                            // own. The whole row is one toggleable with the checkbox role, and a
                            // tap anywhere on it flips the column.
                            ListItem(
                                headlineContent = { Text(said(column.title)) },
                                modifier = Modifier
                                    .toggleable(
                                        value = on,
                                        role = Role.Checkbox,
                                        onValueChange = { model.toggleColumn(column.key) },
                                    )
                                    // Space before the checkbox.
                                    .padding(start = 8.dp)
                                    .testTag("ReportColumn_${column.key}"),
                                leadingContent = { Checkbox(checked = on, onCheckedChange = null) },
                                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the given flag's current value.
 */
private fun isColumnsChipChecked(state: MutableState<Boolean>) = state.value

/**
 * Writes value into the given flag.
 */
private fun setColumnsChipChecked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Flips the column through model.toggleColumn, the same call both column pickers above use.
 */
private fun toggleColumnFromChip(model: ReportModel, column: ReportColumn) {
    model.toggleColumn(column.key)
}

// Checkbox variant: the checked value is ignored because toggling flips the column anyway.
private fun toggleColumnFromChipFlagged(model: ReportModel, column: ReportColumn, checked: Boolean) {
    model.toggleColumn(column.key)
}

/**
 * The phone layout: one list of head, run button, inputs, refusals, stats, the rows as cards and
 * the pager.
 */
@Composable
private fun PhoneReport(
    model: ReportModel,
    scope: CoroutineScope,
    onBack: () -> Unit,
    onView: (String, List<String>) -> Unit,
    runReport: @Composable () -> Unit,
) {
    // Row taps and paging use Main.immediate, so they start without waiting for a dispatch when
    // already on the main thread.
    val dispatcher = Dispatchers.Main.immediate
    val work = model.work
    val phase = model.page
    val report = model.rows
    // True only when nothing is refused or failed at the work, page or model level. Stats, rows
    // and the pager need this flag, but the head, run button, inputs and refusals do not.
    val clear = work.refused == null && phase?.refused == null && phase?.failed == null && model.failed == null
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("ReportList"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Fixed string keys let the lazy list keep each section's state, such as an open picker,
        // across updates.
        item("head") { Head(model, onBack, onView) }
        item("run") { Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { runReport() } }
        // When the work is refused, inputs and refusals are hidden and only the head remains.
        if (work.refused == null) {
            item("inputs") { Inputs(model, scope) }
            item("refusals") { Refusals(model) }
        }
        // The spinner covers a first load, before any rows exist.
        if (work.refused == null && report == null && model.loading) item("loading") { Loading() }
        // Stats, rows and the pager need a clear state, a page and loaded rows all at the same
        // time.
        if (clear && phase != null && report != null) {
            if (phase.summary.isNotEmpty()) item("stats") { Stats(phase, tablet = false, modifier = Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp)) }
            // Columns are read once per list build and passed to every row card.
            val columns = model.columns()
            val rows: List<Any?> = report.rows
            // Each key joins the row's uid, or "row" plus the index when the uid is empty, with
            // the page offset. An empty uid at index 3 on offset 50 gives "row3#50", so rows at
            // different offsets never share a key.
            items(rows.size, key = { i -> "${report.rows[i].uid.ifEmpty { "row$i" }}#${report.offset}" }) { i ->
                PhoneReportItem(i, rows, model, phase, columns, scope, dispatcher)
            }
            // A total of zero shows the empty-state text in place of the pager.
            if (report.total == 0L) item("none") { NoRows(phase) }
            else item("pager") { phoneReportItem(report, scope, dispatcher, model) }
        }
    }
}
