/*
 * Passes the Edit panel's editor to vatDismiss, using its single-argument form.
 */
package com.obrevik.posv3.ui.items

internal suspend fun dismissVatAction2(
    model: ItemsModel,
    panel: ItemsPanel.Edit
) {
    model.vatDismiss(panel.editor)
}
