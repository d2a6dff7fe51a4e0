package com.obrevik.posv3.ui.expenses

import androidx.compose.runtime.Composable
import com.obrevik.pos.core.ExpenseCategoryRow

/**
 * Holds one lambda created once and shared, not rebuilt per recomposition.
 */
internal object ComposableSingletonsExpenseCategoriesPageKt {
    // Item content for the category list
    internal val categoryItem: @Composable (ExpenseCategoryRow) -> Unit = { CategoryCard(it) }
}
