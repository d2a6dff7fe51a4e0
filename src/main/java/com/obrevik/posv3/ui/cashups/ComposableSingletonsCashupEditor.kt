/*
 * Holds the fixed composable slots used by the cashup editor: a count placeholder, a print-slip
 * button face, date and time picker icons, and confirm and cancel button faces for two date
 * pickers. Each is built once and shared because none of them reads state. Texts come from two
 * sources: l for the rpos keys and Words.t for the shared form keys.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

internal object `ComposableSingletons$CashupEditorKt` {
    val `lambda$910142537`: @Composable () -> Unit = {
                    Text(text = l("rpos_cashups_count_placeholder"))
                }

    /**
     * The RowScope receiver lets this run as the content of a Row-based button.
     */
    val `lambda$1066498001`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Print, words = l("rpos_cashups_slip_print"))
                }

    val `lambda$786765903`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.CalendarMonth, contentDescription = Words.t("form_date_open")) }

    val `lambda$1987951416`: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Schedule, contentDescription = Words.t("cu_pick_time")) }

    /**
     * These are the confirm and cancel faces for one picker. The pair further down repeats the
     * same content as separate shared instances.
     */
    val `lambda$-1744379741`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Check, words = Words.t("form_date_pick"))
                }

    val `lambda$-1724838619`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Close, words = Words.t("cancel"))
                }

    val `lambda$1238389119`: @Composable () -> Unit = { Text(text = l("rpos_office_pick_date")) }

    val `lambda$-233685914`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Check, words = Words.t("form_date_pick"))
                }

    val `lambda$-1602146524`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Close, words = Words.t("cancel"))
                }
}
