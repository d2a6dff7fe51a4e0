/*
 * Supplies shared icon and button contents for form fields, chiefly a date field: a calendar icon
 * that opens the picker, a pick button, a cancel button and a small check mark.
 */
package com.obrevik.posv3.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words

object ComposableSingletonsFieldsKt {
    val fieldsCheckIcon: @Composable () -> Unit =
        @Composable {
            // The null description marks the check as decorative, so accessibility services skip
            // it, and the fixed 18.dp size keeps it small next to text.
            Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
        }

    val fieldsCalendarIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Filled.CalendarMonth, contentDescription = Words.t("form_date_open"))
        }

    val fieldsDatePickButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
        }

    val fieldsCancelButton: @Composable RowScope.() -> Unit =
        @Composable {
            ButtonWords(Icons.Filled.Close, Words.t("cancel"))
        }

}
