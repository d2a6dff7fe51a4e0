/*
 * Suspending wrapper that forwards a cashup id to the model's startClosing.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsStartClosing(model: CashupsModel, id: Long) { model.startClosing(id) }
