/*
 * Hands the chosen filter set straight to the model, suspending until done.
 */
package com.obrevik.posv3.ui.items

internal suspend fun chooseFilters(model: ItemsModel, filters: Set<String>) = model.chooseFilters(filters)
