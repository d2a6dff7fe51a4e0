/*
 * Calls vatCancel on the Edit panel's editor; all cancel logic lives in ItemsModel.
 */
package com.obrevik.posv3.ui.items

internal suspend fun vatCancelAction4(
    model: ItemsModel,
    panel: ItemsPanel.Edit
) {
    model.vatCancel(panel.editor)
}
