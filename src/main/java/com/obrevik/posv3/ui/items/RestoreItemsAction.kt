/*
 * Forwards the ids to the model's restore, suspending until it returns.
 */
package com.obrevik.posv3.ui.items

suspend fun restoreItemsAction(model: ItemsModel, ids: List<Long>) {
  model.restore(ids)
}
