/*
 * Hands the VatBulk panel's editor to ItemsModel.saveVatBulk and suspends until it returns.
 */
package com.obrevik.posv3.ui.items

internal suspend fun saveVatBulkAction14(
    model: ItemsModel,
    panel: ItemsPanel.VatBulk
) {
    model.saveVatBulk(panel.editor)
}
