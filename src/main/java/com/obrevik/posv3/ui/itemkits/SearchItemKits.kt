/*
 * Suspending extension that forwards the raw query string to the model's search.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.searchItemKits(query: String) {
    search(query)
}
