package com.obrevik.posv3.ui.receiving

/** Selects the supplier that was just saved. */
internal suspend fun ReceivingService.reselectSupplier(supplierId: Long): Drawn = selectSupplier(supplierId)
