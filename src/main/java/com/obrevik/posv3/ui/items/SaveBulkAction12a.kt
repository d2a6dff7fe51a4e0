/*
 * Saves the Bulk panel's editor through ItemsModel.saveBulk, suspending until done.
 */
package com.obrevik.posv3.ui.items

internal suspend fun saveBulkAction12a(
    model: ItemsModel,
    panel: ItemsPanel.Bulk
) {
    model.saveBulk(panel.editor)
}
