/*
 * Suspending extension that passes the given sort key unchanged to the model's sort.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.sortItemKits(key: String) {
    sort(key)
}
