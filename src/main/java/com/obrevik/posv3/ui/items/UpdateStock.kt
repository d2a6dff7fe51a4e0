/*
 * Starts a stock update for the row's item, identified by itemId.
 */
package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemListRow

internal suspend fun updateStock(model: ItemsModel, row: ItemListRow) = model.updateStock(row.itemId)
