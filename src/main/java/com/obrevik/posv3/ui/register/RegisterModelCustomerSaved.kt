package com.obrevik.posv3.ui.register

/** Selects the saved customer through the register service. */
internal suspend fun RegisterService.customerSavedSelect(personId: Long): Drawn = selectCustomer(personId)
