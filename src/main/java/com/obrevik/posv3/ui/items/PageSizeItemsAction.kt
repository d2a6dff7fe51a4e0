/*
 * Forwards the requested page size to the model unchanged and unchecked.
 */
package com.obrevik.posv3.ui.items

suspend fun pageSizeItemsAction(model: ItemsModel, value: Long) {
  model.pageSize(value)
}
