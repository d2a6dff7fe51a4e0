/*
 * The panel must be an ItemsPanel.Stock, or the cast throws ClassCastException before saveStock
 * runs.
 */
package com.obrevik.posv3.ui.items

suspend fun saveStockAction(model: ItemsModel, panel: ItemsPanel) {
  model.saveStock((panel as ItemsPanel.Stock).editor)
}
