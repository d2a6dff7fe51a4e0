/*
 * Suspending retry hook that delegates entirely to the model's tryAgain.
 */
package com.obrevik.posv3.ui.items

suspend fun tryAgainItemsAction(model: ItemsModel) {
  model.tryAgain()
}
