/*
 * Converts a PaymentOption to and from a ByteBuffer as a required paymentType string followed by a
 * labelKey that may be null. read, allocationSize and write all keep this two-field order, and the
 * optional converter handles a missing labelKey.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePaymentOption : FfiConverterRustBuffer<PaymentOption> {
    override fun read(buf: ByteBuffer): PaymentOption {
        return PaymentOption(
            paymentType = FfiConverterString.read(buf),
            labelKey = FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: PaymentOption) = (
            FfiConverterString.allocationSize(value.`paymentType`) +
            FfiConverterOptionalString.allocationSize(value.`labelKey`)
    )

    override fun write(value: PaymentOption, buf: ByteBuffer) {
        FfiConverterString.write(value.`paymentType`, buf)
        FfiConverterOptionalString.write(value.`labelKey`, buf)
    }
}
