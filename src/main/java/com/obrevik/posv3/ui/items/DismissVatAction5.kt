/*
 * Calls vatDismiss on the Edit panel's editor with true as second argument.
 */
package com.obrevik.posv3.ui.items

internal suspend fun dismissVatAction5(
    model: ItemsModel,
    panel: ItemsPanel.Edit
) {
    model.vatDismiss(panel.editor, true)
}
