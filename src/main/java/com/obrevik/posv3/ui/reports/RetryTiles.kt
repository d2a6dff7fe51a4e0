/*
 * Suspending helper that delegates to the model's tryAgain, so it needs a coroutine caller.
 */
package com.obrevik.posv3.ui.reports

suspend fun retryTiles(model: ReportsModel) {
    model.tryAgain()
}
