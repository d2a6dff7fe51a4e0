/*
 * Suspending wrapper that passes a clear request straight on to the model.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsClear(model: CashupsModel) { model.clear() }
