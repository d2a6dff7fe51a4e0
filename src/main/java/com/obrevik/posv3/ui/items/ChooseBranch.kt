/*
 * Parses the branch id string to Long; a non-numeric string throws NumberFormatException.
 */
package com.obrevik.posv3.ui.items

internal suspend fun chooseBranch(model: ItemsModel, id: String) = model.chooseBranch(id.toLong())
