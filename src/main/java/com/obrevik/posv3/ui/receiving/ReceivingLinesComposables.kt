/*
 * Provides small pieces for the receiving-line screens: fixed-size icons, text labels and save or
 * cancel button contents, each reading its text from Words by key. The button pieces extend
 * RowScope, so callers must place them inside a row scope such as a Button's content lambda.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.register.IconWords

/**
 * The null content description marks the check as decorative, so accessibility services skip it.
 */
@Composable
internal fun CheckIcon18() {
    Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
}

@Composable
internal fun ExpirationDateIcon() {
    // Sized with AssistChipDefaults.IconSize so it matches assist chip icons, and it has a spoken
    // label, unlike CalendarIcon.
    Icon(
        imageVector = Icons.Filled.CalendarMonth,
        contentDescription = Words.line("receivings_expiration_date_abbrv"),
        modifier = Modifier.size(AssistChipDefaults.IconSize)
    )
}

@Composable
internal fun RowScope.SaveTextButton() {
    IconWords(Icons.Filled.Check, Words.t("recv_line_save"))
}

@Composable
internal fun RowScope.CancelTextButton() {
    IconWords(Icons.Filled.Close, Words.t("cancel"))
}

/**
 * Passes the same icon and key as CancelTextButton, so both render alike.
 */
@Composable
internal fun RowScope.CancelButton() {
    IconWords(Icons.Filled.Close, Words.t("cancel"))
}

@Composable
internal fun RowScope.SaveButton() {
    IconWords(Icons.Filled.Check, Words.t("recv_line_save"))
}

@Composable
internal fun QuantityLabel() {
    Text(Words.line("receivings_quantity"))
}

@Composable
internal fun CheckIcon18Alt() {
    Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
}

@Composable
internal fun CostLabel() {
    Text(Words.line("receivings_cost"))
}

@Composable
internal fun SrpLabel() {
    Text(Words.line("receivings_srp"))
}

@Composable
internal fun SerialLabel() {
    Text(Words.line("receivings_serial_abbrv"))
}

@Composable
internal fun ExpirationDateLabel() {
    Text(Words.line("receivings_expiration_date_abbrv"))
}

/**
 * With no size modifier, Icon falls back to its default size.
 */
@Composable
internal fun CalendarIcon() {
    Icon(Icons.Filled.CalendarMonth, null)
}
