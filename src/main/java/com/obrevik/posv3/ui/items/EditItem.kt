/*
 * Calls the model's edit with a null id, so no row is involved.
 */
package com.obrevik.posv3.ui.items

internal suspend fun editItem(model: ItemsModel) = model.edit(null)
