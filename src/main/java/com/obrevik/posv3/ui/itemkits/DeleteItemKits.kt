/*
 * Suspending extension that passes the given kit ids to delete unchanged.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.deleteItemKits(ids: List<Long>) {
    delete(ids)
}
