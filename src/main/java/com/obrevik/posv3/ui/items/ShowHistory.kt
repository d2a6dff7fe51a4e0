/*
 * Requests history for the row's item by passing its itemId.
 */
package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemListRow

internal suspend fun showHistory(model: ItemsModel, row: ItemListRow) = model.history(row.itemId)
