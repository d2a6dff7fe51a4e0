package com.obrevik.posv3.ui.receiving

/** Removes the selected supplier. */
internal suspend fun ReceivingService.dropSupplier(): Drawn = removeSupplier()
