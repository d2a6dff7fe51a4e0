/*
 * Moves a CashMoveLine across the byte-buffer boundary. read rebuilds it from ten values in a
 * fixed order, allocationSize totals their encoded sizes, and write emits them in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashMoveLine: FfiConverterRustBuffer<CashMoveLine> {
    override fun read(buf: ByteBuffer): CashMoveLine {
        // Apart from moveId and voided, every field is a String read back to back. Swapping two of
        // them in only one method would shift text into the wrong field without any error.
        return CashMoveLine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The fixed parts are 8 bytes for moveId and 1 for voided, 9 bytes in all. The eight Strings
     * add whatever their text needs.
     */
    override fun allocationSize(value: CashMoveLine) = (
            FfiConverterLong.allocationSize(value.`moveId`) +
            FfiConverterString.allocationSize(value.`direction`) +
            FfiConverterString.allocationSize(value.`amountText`) +
            FfiConverterString.allocationSize(value.`reason`) +
            FfiConverterString.allocationSize(value.`reasonKey`) +
            FfiConverterString.allocationSize(value.`note`) +
            FfiConverterString.allocationSize(value.`timeText`) +
            FfiConverterString.allocationSize(value.`person`) +
            FfiConverterBoolean.allocationSize(value.`voided`) +
            FfiConverterString.allocationSize(value.`voidReason`)
    )

    override fun write(value: CashMoveLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`moveId`, buf)
        FfiConverterString.write(value.`direction`, buf)
        FfiConverterString.write(value.`amountText`, buf)
        FfiConverterString.write(value.`reason`, buf)
        FfiConverterString.write(value.`reasonKey`, buf)
        FfiConverterString.write(value.`note`, buf)
        FfiConverterString.write(value.`timeText`, buf)
        FfiConverterString.write(value.`person`, buf)
        // voided comes before voidReason, the order read expects. The reason String is always
        // written, even when voided is false.
        FfiConverterBoolean.write(value.`voided`, buf)
        FfiConverterString.write(value.`voidReason`, buf)
    }
}
