package com.obrevik.posv3.ui.register

/** Adds the item with the given code to the sale. */
suspend fun RegisterService.addItemCode(code: String): Drawn = addItem(code)
