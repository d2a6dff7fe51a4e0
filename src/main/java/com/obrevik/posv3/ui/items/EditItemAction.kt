/*
 * Edits by the row's item id alone; no other field of the row is read.
 */
package com.obrevik.posv3.ui.items

import com.obrevik.pos.core.ItemListRow

suspend fun editItemAction(model: ItemsModel, row: ItemListRow) {
  model.edit(row.itemId)
}
