package com.obrevik.posv3.ui.register

/** One row of the payment method picker: the value stored on the payment
 *  and the label shown for it. */
data class PaymentChoice(val type: String, val label: String)
