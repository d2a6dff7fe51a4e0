package com.obrevik.posv3.ui.register

/** Removes a payment by its key through the register service. */
internal suspend fun RegisterService.deletePaymentByKey(key: String): Drawn = deletePayment(key)
