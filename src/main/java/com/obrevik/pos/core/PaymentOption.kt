/*
 * Pairs a payment type with an optional label key, which may be null.
 */
package com.obrevik.pos.core

data class PaymentOption(var paymentType: String, var labelKey: String?) {
    companion object
}
