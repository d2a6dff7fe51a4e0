/*
 * Makes the same saveBulk call with the Bulk panel's editor as saveBulkAction12a.
 */
package com.obrevik.posv3.ui.items

internal suspend fun saveBulkAction12b(
    model: ItemsModel,
    panel: ItemsPanel.Bulk
) {
    model.saveBulk(panel.editor)
}
