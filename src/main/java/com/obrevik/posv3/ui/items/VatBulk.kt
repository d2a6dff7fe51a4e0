/*
 * Forwards the given item ids unchanged to the model's VAT bulk operation.
 */
package com.obrevik.posv3.ui.items

internal suspend fun vatBulk(model: ItemsModel, ids: List<Long>) = model.vatBulk(ids)
