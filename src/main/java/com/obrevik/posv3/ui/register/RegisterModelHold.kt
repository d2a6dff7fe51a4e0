package com.obrevik.posv3.ui.register

/** Holds the current sale through the register service. */
internal suspend fun RegisterService.holdSale(): Drawn = hold()
