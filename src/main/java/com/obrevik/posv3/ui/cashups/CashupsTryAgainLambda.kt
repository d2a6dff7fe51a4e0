/*
 * Suspending wrapper that forwards a retry request to the model's tryAgain.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsTryAgain(model: CashupsModel) { model.tryAgain() }
