/*
 * Passes the selected status string to the model without any checks.
 */
package com.obrevik.posv3.ui.items

internal suspend fun chooseStatus(model: ItemsModel, status: String) = model.chooseStatus(status)
