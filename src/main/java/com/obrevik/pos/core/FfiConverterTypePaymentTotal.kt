/*
 * Converts a PaymentTotal to and from a ByteBuffer as two strings, paymentType then amountText.
 * read and write must keep this order, and allocationSize is the sum of both string sizes, so a
 * caller can size the buffer before write fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePaymentTotal : FfiConverterRustBuffer<PaymentTotal> {
    override fun read(buf: ByteBuffer): PaymentTotal {
        return PaymentTotal(
            `paymentType` = FfiConverterString.read(buf),
            `amountText` = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PaymentTotal) = (
            FfiConverterString.allocationSize(value.`paymentType`) +
            FfiConverterString.allocationSize(value.`amountText`)
    )

    override fun write(value: PaymentTotal, buf: ByteBuffer) {
        FfiConverterString.write(value.`paymentType`, buf)
        FfiConverterString.write(value.`amountText`, buf)
    }
}
