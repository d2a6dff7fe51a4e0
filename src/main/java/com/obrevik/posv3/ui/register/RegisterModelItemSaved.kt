package com.obrevik.posv3.ui.register

/** Adds the saved item to the sale through the register service. */
internal suspend fun RegisterService.itemSaved(itemId: Long): Drawn = addItem(itemId.toString())
