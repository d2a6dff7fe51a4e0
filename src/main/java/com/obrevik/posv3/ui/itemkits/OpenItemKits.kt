/*
 * Suspending extension that opens item kits by delegating to the model's open.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.openItemKits() {
    open()
}
