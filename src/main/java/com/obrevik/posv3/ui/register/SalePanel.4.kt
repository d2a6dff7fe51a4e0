package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.RegisterView
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import java.time.LocalDate
import java.time.ZoneOffset

@Composable
private fun BuyerSection(m: RegisterModel, view: RegisterView, enabled: Boolean) {
    // Without a buyer nothing is shown, including the date dialog.
    val b = view.buyer ?: return
    val brand = localBrand.current
    val buyerFocus = remember { FocusRequester() }
    // Re-runs whenever focusBuyerTick changes; the initial value of 0 does not take focus.
    // requestFocus throws if the requester is not attached yet, so that failure is ignored.
    LaunchedEffect(m.focusBuyerTick) {
        if (m.focusBuyerTick > 0) runCatching { buyerFocus.requestFocus() }
    }
    // Child details apply only to the SP special-buyer code.
    val isSp = b.code == "SP"
    var datePickerOpen by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(Words.t("buyer_hint", b.code),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp))
        // When the ID is required, the label switches to the "needed" wording, and buyerMissing
        // marks it.
        BuyerField(m, m.buyerId, if (b.required) Words.t("buyer_needed", b.idLabel) else b.idLabel, enabled,
            Modifier.fillMaxWidth().focusRequester(buyerFocus), m.buyerMissing)
        // Name and TIN sit side by side, each taking an equal share of the row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BuyerField(
                m, m.buyerName, Words.t("buyer_name"), enabled,
                Modifier.weight(1f),
            )
            BuyerField(
                m, m.buyerTin, "TIN", enabled,
                Modifier.weight(1f),
            )
        }
        if (isSp) {
            // Child details: shown only for the SP code.
            BuyerField(m, m.buyerChild, Words.t("buyer_child"), enabled, Modifier.fillMaxWidth())
            // The field is read-only with a no-op onValueChange, so the date changes only through
            // the picker's OK button.
            OutlinedTextField(
                value = m.buyerChildBirth,
                onValueChange = {},
                label = {
                    Text(
                        "Child Birth Date",
                        modifier = Modifier.semantics {
                            contentDescription = "SalePanelBuyerChildBirthDateField"
                        }
                    )
                },
                trailingIcon = {
                    IconButton(
                        enabled = enabled,
                        onClick = { datePickerOpen = true }
                    ) {
                        Icon(
                            imageVector = Icons.Default.DateRange,
                            contentDescription = "SalePanelOpenBuyerChildBirthDatePickerButton"
                        )
                    }
                },
                singleLine = true,
                readOnly = true,
                enabled = enabled,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    if (datePickerOpen) {
        // The picker's millis are treated as UTC midnight in both directions, so the chosen
        // calendar date is stored unchanged. A local zone could shift it by a day. For example,
        // 2020-05-01 becomes 1588291200000 and converts back to 2020-05-01.
        val initialMillis = runCatching {
            // Only the first 10 characters (yyyy-MM-dd) are parsed, so a longer stored value still
            // opens the picker on its date. A blank or unparseable value gives null, and the
            // picker opens with nothing selected.
            LocalDate.parse(m.buyerChildBirth.take(10))
                .atStartOfDay()
                .toInstant(ZoneOffset.UTC)
                .toEpochMilli()
        }.getOrNull()

        // The state is created each time the dialog opens, so it starts from the current stored
        // date.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialMillis
        )

        DatePickerDialog(
            onDismissRequest = { datePickerOpen = false },
            confirmButton = {
                TextButton(
                    modifier = Modifier.semantics {
                        contentDescription = "SalePanelConfirmBuyerChildBirthDateButton"
                    },
                    onClick = {
                        datePickerState.selectedDateMillis?.let { selected ->
                            m.onBuyerChildBirth(
                                java.time.Instant.ofEpochMilli(selected)
                                    .atZone(java.time.ZoneOffset.UTC)
                                    .toLocalDate()
                                    .toString()
                            )
                        }
                        datePickerOpen = false
                    }
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.semantics {
                        contentDescription = "SalePanelCancelBuyerChildBirthDateButton"
                    },
                    onClick = { datePickerOpen = false }
                ) {
                    Text("Cancel")
                }
            }
        ) {
            DatePicker(
                state = datePickerState,
                modifier = Modifier.semantics {
                    contentDescription = "SalePanelBuyerChildBirthDatePicker"
                }
            )
        }
    }
}
