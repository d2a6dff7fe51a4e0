/*
 * Closes the model's current panel by delegating straight to ItemsModel.closePanel.
 */
package com.obrevik.posv3.ui.items

private fun closePanelAction11(model: ItemsModel) {
    model.closePanel()
}
