/*
 * Suspends while forwarding a retry request to the model's tryAgain.
 */
package com.obrevik.posv3.ui.taxes

internal suspend fun retryRowsTab(model: TaxesModel) {
  model.tryAgain()
}
