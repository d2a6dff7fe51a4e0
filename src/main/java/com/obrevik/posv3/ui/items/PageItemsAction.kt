/*
 * Passes the page value straight to the model, with no range check here.
 */
package com.obrevik.posv3.ui.items

suspend fun pageItemsAction(model: ItemsModel, value: Long) {
  model.page(value)
}
