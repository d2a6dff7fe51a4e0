/*
 * Passes the sort key string to the model exactly as given.
 */
package com.obrevik.posv3.ui.items

suspend fun sortItemsAction(model: ItemsModel, value: String) {
  model.sort(value)
}
