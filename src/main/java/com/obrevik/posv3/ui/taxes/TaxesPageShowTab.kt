/*
 * Suspends while passing the given tab string to the model's showTab.
 */
package com.obrevik.posv3.ui.taxes

internal suspend fun showTaxesPageTab(model: TaxesModel, tab: String) {
  model.showTab(tab)
}
