/*
 * Opens edit for the tapped row by passing on its itemId.
 */
package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemListRow

internal suspend fun editRow(model: ItemsModel, row: ItemListRow) = model.edit(row.itemId)
