package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.TextButton
import java.time.Instant
import java.time.ZoneOffset

@Composable
private fun buyerPickerIcon(enabled: Boolean, pickerOpen: MutableState<Boolean>) {
    IconButton(onClick = { setBuyerPickerOpen(pickerOpen, true) }, enabled = enabled) {
        Icon(Icons.Default.DateRange, null)
    }
}

@Composable
private fun buyerDateButton(state: DatePickerState, model: RegisterModel, pickerOpen: MutableState<Boolean>) {
    TextButton(
        onClick = { buyerConfirmDate(state, pickerOpen, model) },
    ) { Text("OK") }
}

// Closes the picker and stores the selected day (UTC) as an ISO date string.
private fun buyerConfirmDate(state: DatePickerState, pickerOpen: MutableState<Boolean>, model: RegisterModel) {
    setBuyerPickerOpen(pickerOpen, false)
    // With no day selected, nothing is stored and buyerTyped is not called, but the picker has
    // already closed. The picker reports the day as UTC milliseconds, so converting in UTC keeps
    // the stored day from shifting in other time zones.
    state.selectedDateMillis?.let { ms ->
        model.buyerChildBirth = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
        model.buyerTyped()
    }
}

@Composable
private fun buyerCancelButton(pickerOpen: MutableState<Boolean>) {
    TextButton(onClick = { setBuyerPickerOpen(pickerOpen, false) }) { Text("Cancel") }
}

@Composable
private fun ColumnScope.buyerDatePicker(state: DatePickerState) { DatePicker(state) }

@Composable
private fun BuyerField(model: RegisterModel, typed: Typed, label: String, enabled: Boolean, modifier: Modifier, isError: Boolean = false) =
    OutlinedTextField(value = typed.value, onValueChange = { typed.value = it; model.buyerTyped() },
        modifier = modifier.onFocusChanged { model.buyerFocused = it.isFocused },
        enabled = enabled, label = { buyerFieldLabel(label) }, isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next), singleLine = true)


@Composable
private fun buyerFieldLabel(text: String) = Text(text, overflow = TextOverflow.Ellipsis, maxLines = 1)
