/*
 * Saves the Edit panel's editor, passing the andNew flag through unchanged.
 */
package com.obrevik.posv3.ui.items

internal suspend fun saveItemAction6(
    model: ItemsModel,
    panel: ItemsPanel.Edit,
    andNew: Boolean
) {
    model.saveItem(panel.editor, andNew)
}
