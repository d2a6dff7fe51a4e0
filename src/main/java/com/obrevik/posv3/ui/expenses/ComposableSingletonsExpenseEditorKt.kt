/*
 * Keeps button contents as single lambda values, each drawing an icon and a label through
 * ButtonWords inside a RowScope.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.ButtonWords

internal object ComposableSingletonsExpenseEditorKt {
    /**
     * The val is set once in the object, so every caller reuses this one lambda instance.
     */
    internal val datePickConfirmButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
    }

    internal val datePickCancelButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, Words.t("cancel"))
    }

    /**
     * Draws the same content as datePickConfirmButton, but is held as a separate value.
     */
    internal val secondDatePickConfirmButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Check, Words.t("form_date_pick"))
    }

    internal val secondDatePickCancelButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.Filled.Close, Words.t("cancel"))
    }

    /**
     * Unlike the four date pick buttons, its label comes from l instead of Words.t.
     */
    internal val categoriesButton: @Composable RowScope.() -> Unit = {
        ButtonWords(Icons.AutoMirrored.Filled.Label, l("module_expenses_categories"))
    }
}
