/*
 * Requests a history page for the panel's card at the given location and offset.
 */
package com.obrevik.posv3.ui.items

internal suspend fun loadHistoryPage(
    model: ItemsModel,
    panel: ItemsPanel.History,
    location: Long,
    offset: Long
) {
    model.historyPage(panel.card, location, offset)
}
