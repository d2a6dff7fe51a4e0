/*
 * Suspending extension that calls edit with the row's itemKitId, like editItemKitRow.
 */
package com.obrevik.posv3.ui.itemkits

import com.obrevik.pos.core.ItemKitListRow

suspend fun ItemKitsModel.selectItemKit(row: ItemKitListRow) {
    edit(row.itemKitId)
}
