package com.obrevik.posv3.ui.suppliers

import androidx.compose.runtime.Composable

import com.obrevik.pos.core.SupplierListRow

/**
 * Kept as one shared value so every row reuses the same lambda instance.
 */
internal object ComposableSingletonsSuppliersPage {
    // One supplier row drawn as a card
    val lambda: @Composable (SupplierListRow) -> Unit = { SupplierCard(it) }
}
