/*
 * Stores the back button content and the per-row expense content as single lambdas shared by all
 * callers.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import com.obrevik.pos.core.ExpenseListRow
import com.obrevik.posv3.ui.common.ButtonWords

internal object ComposableSingletonsExpensesPageKt {
    /**
     * Draws a back arrow labeled through l with the module_expenses key.
     */
    internal val backButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.AutoMirrored.Filled.ArrowBack, l("module_expenses"))
    }

    // Item content for the expense list
    internal val expenseItem: @Composable (ExpenseListRow) -> Unit = { ExpenseCard(it) }
}
