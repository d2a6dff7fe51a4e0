package com.obrevik.posv3.ui.receiving

/** Selects the supplier with the given id. */
internal suspend fun ReceivingService.pickSupplier(id: Long): Drawn = selectSupplier(id)
