/*
 * Carries the values that finish a receiving cart: a required cartVersion followed by five
 * optional fields for comment, reference, print flag, payment type and amount tendered. read,
 * write and allocationSize list the six fields in one shared order, and read hands them to the
 * constructor by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingFinish: FfiConverterRustBuffer<ReceivingFinish> {
    override fun read(buf: ByteBuffer): ReceivingFinish {
        return ReceivingFinish(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingFinish) = (
            FfiConverterString.allocationSize(value.`cartVersion`) +
            FfiConverterOptionalString.allocationSize(value.`comment`) +
            FfiConverterOptionalString.allocationSize(value.`reference`) +
            FfiConverterOptionalBoolean.allocationSize(value.`printAfterSale`) +
            FfiConverterOptionalString.allocationSize(value.`paymentType`) +
            FfiConverterOptionalString.allocationSize(value.`amountTendered`)
    )

    override fun write(value: ReceivingFinish, buf: ByteBuffer) {
        FfiConverterString.write(value.`cartVersion`, buf)
        FfiConverterOptionalString.write(value.`comment`, buf)
        FfiConverterOptionalString.write(value.`reference`, buf)
        // printAfterSale is a nullable Boolean, so it passes through with three states (true,
        // false or absent) and is not defaulted to false at this layer.
        FfiConverterOptionalBoolean.write(value.`printAfterSale`, buf)
        FfiConverterOptionalString.write(value.`paymentType`, buf)
        FfiConverterOptionalString.write(value.`amountTendered`, buf)
    }
}
