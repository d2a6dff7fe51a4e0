/*
 * Suspending extension that calls edit with null instead of a kit id.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.editNewItemKit() {
    edit(null)
}
