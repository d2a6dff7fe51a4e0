/*
 * Suspends on TaxesService.categories and returns the tab it yields unchanged.
 */
package com.obrevik.posv3.ui.taxes

import com.obrevik.pos.core.TaxCategoriesTab

internal suspend fun showTabCategories(taxes: TaxesService): TaxCategoriesTab = taxes.categories()
