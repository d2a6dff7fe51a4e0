/*
 * Suspends while forwarding a retry request to the given model's tryAgain.
 */
package com.obrevik.posv3.ui.taxes

internal suspend fun retryRatesTab(model: TaxesModel) {
  model.tryAgain()
}
