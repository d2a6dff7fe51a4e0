/*
 * Suspends while passing the id list unchanged to the model's delete.
 */
package com.obrevik.posv3.ui.items

suspend fun deleteItemsAction(model: ItemsModel, ids: List<Long>) {
  model.delete(ids)
}
