/*
 * Passes the payment type and typed text to addPayment and returns the resulting Drawn unchanged.
 */
package com.obrevik.posv3.ui.register

internal suspend fun RegisterService.payAndFinishDrawn(type: String, typed: String): Drawn =
    addPayment(type, typed)
