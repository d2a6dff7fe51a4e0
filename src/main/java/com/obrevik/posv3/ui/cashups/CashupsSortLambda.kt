/*
 * Suspending wrapper that forwards a sort key string to the model's sort.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsSort(model: CashupsModel, key: String) { model.sort(key) }
