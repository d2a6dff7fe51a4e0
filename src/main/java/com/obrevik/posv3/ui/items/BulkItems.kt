/*
 * Forwards the given item ids unchanged to the model's bulk operation.
 */
package com.obrevik.posv3.ui.items

internal suspend fun bulkItems(model: ItemsModel, ids: List<Long>) = model.bulk(ids)
