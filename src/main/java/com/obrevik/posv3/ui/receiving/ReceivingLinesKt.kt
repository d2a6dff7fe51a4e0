package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.pressScale
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExpiryPicker(expiry: String, today: String, onClose: () -> Unit, onPick: (String) -> Unit) {
    // Dates before today can't be picked; the picker starts on the current expiry, if it parses.
    val minDate = runCatching { LocalDate.parse(today) }.getOrNull()
    val init = runCatching {
        // The expiry is read as an ISO date at UTC midnight, which is the form the picker expects;
        // an unparseable expiry opens it with nothing selected.
        LocalDate.parse(expiry).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
    }.getOrNull()
    val state = rememberDatePickerState(
        initialSelectedDateMillis = init,
        selectableDates = object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // If today doesn't parse, no lower bound applies.
                if (minDate == null) return true
                // The picker reports UTC midnight millis, so converting in UTC keeps the day from
                // shifting with the device time zone.
                val d = Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()
                return !d.isBefore(minDate)
            }
        },
    )
    DatePickerDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = {
                onClose()
                onPick(
                    state.selectedDateMillis?.let {
                        Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    } ?: "",
                )
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    ) {
        DatePicker(state = state)
    }
}
@Composable
fun LineCard(
    model: ReceivingModel, s: ReceivingScreen, line: ReceivingScreenLine, enabled: Boolean,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    container: Color = MaterialTheme.colorScheme.surfaceContainerLow
) {
    val cs = MaterialTheme.colorScheme
    // A line with no entry in fields draws nothing.
    val f = model.fields[line.line] ?: return
    // Remembered so the press-scale effect and the Card observe the same interaction source across
    // recompositions.
    val interaction = remember { MutableInteractionSource() }
    // The disabled colour matches the enabled one, so the card keeps its colour when disabled.
    Card(
        onClick = onOpen,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().pressScale(interaction).testTag("recv-line-${line.line}"),
        colors = CardDefaults.cardColors(containerColor = container, disabledContainerColor = container),
        interactionSource = interaction,
    ) {
    }
}
