/*
 * Keeps two composable lambdas in object fields so every caller shares one instance: one renders a
 * RateCard per TaxRateListRow, the other fills a RowScope with a save icon and the common_submit
 * label.
 */
package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable

import com.obrevik.pos.core.TaxRateListRow
import com.obrevik.posv3.ui.common.ButtonWords

// Shared instances of the composable lambdas in TaxesPage that capture nothing.
@Suppress("ClassName")
internal object ComposableSingletonsTaxesPageKt {
    internal val `lambda$1024260534`: @Composable ((TaxRateListRow) -> Unit) =
        { row: TaxRateListRow ->
            RateCard(row)
        }

    internal val `lambda$96648211`: @Composable (RowScope.() -> Unit) = {
        ButtonWords(Icons.Filled.Save, l("common_submit"))
    }
}
