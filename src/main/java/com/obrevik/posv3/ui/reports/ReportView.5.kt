package com.obrevik.posv3.ui.reports

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.obrevik.pos.core.ReportDates
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.TextButton

@Composable
private fun TimeChip(dates: ReportDates, end: Boolean, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    val value = if (end) dates.end else dates.start
    AssistChip({ open = true },
        { Text("${Words.t(if (end) "rp_to" else "rp_from")} ${PhpDates.formatTime(value, dates.timeFormat)}", maxLines = 1) },
        modifier = Modifier.testTag(if (end) "ReportEndTime" else "ReportStartTime"),
        leadingIcon = { Icon(Icons.Default.DateRange, null) })
    if (open) {
        val current = PhpDates.time(value)
        // With no readable time in the value, the picker starts at 23:59 for the end chip and
        // 00:00 for the start chip. The false argument selects the 12-hour layout.
        val state = rememberTimePickerState(current?.hour ?: if (end) 23 else 0, current?.minute ?: if (end) 59 else 0, false)
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton({
                    open = false
                    // Zero-padding keeps the "HH:mm" layout, so 9:05 becomes "09:05" and can match
                    // value.substring(11, 16) below.
                    val newTime = "${state.hour.toString().padStart(2, '0')}:${state.minute.toString().padStart(2, '0')}"
                    // Keep the old seconds if the picked hour and minute are unchanged; else snap to the start or end of the minute.
                    val seconds = if (value.length >= 19 && value.substring(11, 16) == newTime) value.substring(17, 19) else if (end) "59" else "00"
                    // The first 10 characters keep the date part. Only the time after it is
                    // replaced.
                    onPick("${value.take(10)} $newTime:$seconds")
                }) { Text(Words.t("ok")) }
            },
            dismissButton = { TextButton({ open = false }) { Text(Words.t("cancel")) } },
            title = { Text(Words.t("rp_time")) },
            text = { TimePicker(state) }
        )
    }
}
