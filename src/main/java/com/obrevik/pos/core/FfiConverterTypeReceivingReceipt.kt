/*
 * Encodes a ReceivingReceipt as a flat run of its fields in a RustBuffer and decodes it back, with
 * no field names in the bytes. read, allocationSize and write each walk the seven fields in one
 * fixed order, so any change to that order must be made in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingReceipt:
    FfiConverterRustBuffer<ReceivingReceipt> {
    /**
     * Constructor arguments are positional, and the three optional strings share one converter, so
     * misordering them here still compiles but swaps paymentType, amountTendered and changeText.
     */
    override fun read(buf: ByteBuffer): ReceivingReceipt {
        return ReceivingReceipt(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingReceipt) = (
            FfiConverterLong.allocationSize(value.`receivingId`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterOptionalString.allocationSize(value.`paymentType`) +
            FfiConverterOptionalString.allocationSize(value.`amountTendered`) +
            FfiConverterOptionalString.allocationSize(value.`changeText`) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.`error`) +
            FfiConverterLong.allocationSize(value.`stockLocation`)
    )

    override fun write(value: ReceivingReceipt, buf: ByteBuffer) {
        FfiConverterLong.write(value.`receivingId`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterOptionalString.write(value.`paymentType`, buf)
        FfiConverterOptionalString.write(value.`amountTendered`, buf)
        FfiConverterOptionalString.write(value.`changeText`, buf)
        FfiConverterOptionalTypePageMessage.write(value.`error`, buf)
        FfiConverterLong.write(value.`stockLocation`, buf)
    }
}
