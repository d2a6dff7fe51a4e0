/*
 * Forwards a close request to ItemsModel.closePanel without touching any panel.
 */
package com.obrevik.posv3.ui.items

private fun closePanelAction7(model: ItemsModel) {
    model.closePanel()
}
