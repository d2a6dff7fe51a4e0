/*
 * Suspending extension that opens edit with the chosen row's itemKitId.
 */
package com.obrevik.posv3.ui.itemkits

import com.obrevik.pos.core.ItemKitListRow

suspend fun ItemKitsModel.editItemKitRow(row: ItemKitListRow) {
    edit(row.itemKitId)
}
