/*
 * Suspending extension that hands the editor state unchanged to the model's save.
 */
package com.obrevik.posv3.ui.itemkits

suspend fun ItemKitsModel.saveItemKit(state: ItemKitEditorState) {
    save(state)
}
