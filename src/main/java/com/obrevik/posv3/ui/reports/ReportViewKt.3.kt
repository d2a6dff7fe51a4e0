package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportDates
import com.obrevik.pos.core.ReportFilter
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.TextButton
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
private fun Inputs(model: ReportModel) {
    val scope = remember { CoroutineScope(Dispatchers.Main) }
    val main = Dispatchers.Main
    // Filter changes are applied to the model in a coroutine on the main dispatcher.
    val change: (Array<Pair<String, String>>) -> Unit = remember(model) {
        { changes -> scope.launch(main) { model.change(*changes) } }
    }
    Column {
        model.filters.forEach { filter: ReportFilter ->
            FilterInput(filter, onValueChange = { value -> change(arrayOf(filter.name to value)) })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatesChip(dates: ReportDates, onPick: (String, String) -> Unit) {
    var showPicker by remember { mutableStateOf(false) }
    val summary = "${PhpDates.formatDay(dates.start, dates.dateFormat)} \u2013 ${PhpDates.formatDay(dates.end, dates.dateFormat)}"
    AssistChip(
        onClick = { showPicker = true },
        label = { Text(summary, maxLines = 1) },
        // The spoken name says what the two dates stand for.
        modifier = Modifier.testTag("ReportDates").semantics { contentDescription = "${l("reports_date_range")}: $summary" },
        leadingIcon = { Icon(Icons.Outlined.DateRange, null, Modifier.size(18.dp), tint = M3Kit.textSecondary) },
        trailingIcon = { Icon(Icons.Outlined.ArrowDropDown, null, Modifier.size(18.dp), tint = M3Kit.textSecondary) }
    )
    if (showPicker) {
        // The picker is seeded from the current dates each time the dialog opens.
        val state = rememberDateRangePickerState(millis(dates.start), millis(dates.end))
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = { TextButton(modifier = Modifier.testTag("ReportDatesPick"), enabled = state.selectedStartDateMillis != null, onClick = {
                val start = state.selectedStartDateMillis
                // A single picked day counts as a one-day range.
                val end = state.selectedEndDateMillis ?: start
                showPicker = false
                if (start != null && end != null) {
                    // The start keeps the time of the old start and the end the time of the old
                    // end, and each falls back to its own boundary time.
                    onPick(withDay(dates.start, dayOf(start), dates.withTime, false), withDay(dates.end, dayOf(end), dates.withTime, true))
                }
            }) { Text(l(Localised.PAYMENT_DONE)) } },
            dismissButton = { TextButton(modifier = Modifier.testTag("ReportDatesCancel"), onClick = { showPicker = false }) { Text(l(Localised.PAYMENT_CLOSE)) } }
        ) { DateRangePicker(state, Modifier.weight(1f).testTag("ReportDatesPicker"), title = { Text(l("reports_date_range")) }) }
    }
}


/**
 * The picker works in UTC-midnight millis, so a day is converted with UTC both ways; the device
 * zone can then never shift it to the neighbouring calendar day. A value PhpDates.day cannot read
 * gives null, which leaves that end of the picker unselected.
 */
private fun millis(value: String): Long? = PhpDates.day(value)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
private fun dayOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
/**
 * Replaces only the calendar day. With withTime, a stored value of at least 19 characters keeps
 * everything from index 10 on, such as " 08:30:00". A shorter one gets " 00:00:00" for a start and
 * " 23:59:59" for an end, so whole days are covered.
 */
private fun withDay(was: String, day: LocalDate, withTime: Boolean, end: Boolean): String =
    if (!withTime) "$day" else "$day${was.takeIf { it.length >= 19 }?.substring(10) ?: if (end) " 23:59:59" else " 00:00:00"}"
