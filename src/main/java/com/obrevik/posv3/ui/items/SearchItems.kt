/*
 * Sends the raw query text to the model's search, with no trimming.
 */
package com.obrevik.posv3.ui.items

internal suspend fun searchItems(model: ItemsModel, query: String) = model.search(query)
