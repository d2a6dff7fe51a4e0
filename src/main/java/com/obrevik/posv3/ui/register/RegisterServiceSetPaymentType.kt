package com.obrevik.posv3.ui.register

/** Sets the payment type. */
internal suspend fun RegisterService.setPaymentType(type: String): Drawn =
    setPaymentType(type)
