/*
 * Keeps the print-slip button face for the cashups-today view as one shared composable, reused
 * because it reads no state.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.runtime.Composable
import com.obrevik.posv3.ui.common.ButtonWords

internal object `ComposableSingletons$CashupsTodayKt` {
    val `lambda$1791671025`: @Composable RowScope.() -> Unit = {
                    ButtonWords(icon = Icons.Filled.Print, words = l("rpos_cashups_slip_print"))
                }
}
