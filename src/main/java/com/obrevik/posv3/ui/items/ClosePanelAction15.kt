/*
 * Calls ItemsModel.closePanel directly; all closing behaviour lives in the model.
 */
package com.obrevik.posv3.ui.items

private fun closePanelAction15(model: ItemsModel) {
    model.closePanel()
}
