/*
 * Pairs a payment type with its amount, kept as text rather than a number.
 */
package com.obrevik.pos.core

data class PaymentTotal(var paymentType: String, var amountText: String) {
    companion object
}
