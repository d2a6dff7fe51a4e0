/*
 * Converts a PaymentLine to and from a ByteBuffer as six fields in a fixed order: key,
 * paymentType, amount, cashRefund, the isCashAdjustment boolean, then text. read, allocationSize
 * and write all walk the fields in that same order, and allocationSize adds up the per-field sizes
 * so callers can size the buffer before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePaymentLine : FfiConverterRustBuffer<PaymentLine> {
    override fun read(buf: ByteBuffer): PaymentLine {
        return PaymentLine(
            key = FfiConverterString.read(buf),
            `paymentType` = FfiConverterString.read(buf),
            `amount` = FfiConverterString.read(buf),
            `cashRefund` = FfiConverterString.read(buf),
            `isCashAdjustment` = FfiConverterBoolean.read(buf),
            `text` = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PaymentLine) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterString.allocationSize(value.`paymentType`) +
            FfiConverterString.allocationSize(value.`amount`) +
            FfiConverterString.allocationSize(value.`cashRefund`) +
            FfiConverterBoolean.allocationSize(value.`isCashAdjustment`) +
            FfiConverterString.allocationSize(value.`text`)
    )

    /**
     * This order must match read exactly. Swapping two adjacent string writes would still decode,
     * but it would silently put each value in the wrong property.
     */
    override fun write(value: PaymentLine, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        FfiConverterString.write(value.`paymentType`, buf)
        FfiConverterString.write(value.`amount`, buf)
        FfiConverterString.write(value.`cashRefund`, buf)
        FfiConverterBoolean.write(value.`isCashAdjustment`, buf)
        FfiConverterString.write(value.`text`, buf)
    }
}
