/*
 * Suspending wrapper that asks the model to start opening, taking no arguments.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsStartOpening(model: CashupsModel) { model.startOpening() }
