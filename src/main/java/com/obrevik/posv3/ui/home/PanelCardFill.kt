/*
 * Asks the home model to fill the named panel and returns fill's result.
 */
package com.obrevik.posv3.ui.home

internal suspend fun fillPanelCard(model: HomeModel, panel: String) = model.fill(panel)
