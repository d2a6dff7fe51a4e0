package com.obrevik.posv3.ui.items

/**
 * panel must be ItemsPanel.Edit, or the cast throws ClassCastException before vatAsk runs.
 */
internal suspend fun vatAsk(model: ItemsModel, panel: ItemsPanel) = model.vatAsk((panel as ItemsPanel.Edit).editor)
