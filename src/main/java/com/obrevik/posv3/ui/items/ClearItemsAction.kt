/*
 * Suspending entry point that hands a clear request straight to the given model.
 */
package com.obrevik.posv3.ui.items

suspend fun clearItemsAction(model: ItemsModel) {
  model.clear()
}
