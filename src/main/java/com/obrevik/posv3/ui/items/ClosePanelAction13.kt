/*
 * Delegates to ItemsModel.closePanel with no checks or extra state changes.
 */
package com.obrevik.posv3.ui.items

private fun closePanelAction13(model: ItemsModel) {
    model.closePanel()
}
