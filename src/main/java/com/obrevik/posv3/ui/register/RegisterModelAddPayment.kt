package com.obrevik.posv3.ui.register

/** Applies a payment of the given type with the typed amount. */
suspend fun RegisterService.addPaymentOf(
    type: String,
    typedAmount: String,
): Drawn = addPayment(type, typedAmount)
