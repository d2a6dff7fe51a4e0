/*
 * Calls vatMake with the Edit panel's editor, leaving all VAT work to ItemsModel.
 */
package com.obrevik.posv3.ui.items

internal suspend fun vatMakeAction3(
    model: ItemsModel,
    panel: ItemsPanel.Edit
) {
    model.vatMake(panel.editor)
}
