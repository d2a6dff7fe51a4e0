/*
 * Suspends while handing the given tab state to the model's submit.
 */
package com.obrevik.posv3.ui.taxes

internal suspend fun submitRowsTab(model: TaxesModel, tab: RowTabState) {
  model.submit(tab)
}
