/*
 * Hands all posted category rows to saveCategories in one call and returns its saved result.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxCategoriesSaved
import com.obrevik.pos.core.TaxCategoryRow

internal suspend fun submitToastCategories(taxes: TaxesService, posted: List<TaxCategoryRow>): TaxCategoriesSaved =
    taxes.saveCategories(posted)
