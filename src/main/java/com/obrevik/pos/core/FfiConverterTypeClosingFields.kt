/*
 * Converts ClosingFields to and from a byte buffer as closedAmountCash, a sequence of
 * denominations, gcashCounted and remark, in that order in read, allocationSize and write. The
 * amounts travel as Strings, and this converter does no parsing or checking of them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeClosingFields: FfiConverterRustBuffer<ClosingFields> {
    override fun read(buf: ByteBuffer): ClosingFields {
        return ClosingFields(
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeDenominationTyped.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The denominations sequence makes the size depend on how many entries the list holds.
     */
    override fun allocationSize(value: ClosingFields) = (
            FfiConverterString.allocationSize(value.`closedAmountCash`) +
            FfiConverterSequenceTypeDenominationTyped.allocationSize(value.`denominations`) +
            FfiConverterString.allocationSize(value.`gcashCounted`) +
            FfiConverterString.allocationSize(value.`remark`)
    )

    override fun write(value: ClosingFields, buf: ByteBuffer) {
        FfiConverterString.write(value.`closedAmountCash`, buf)
        FfiConverterSequenceTypeDenominationTyped.write(value.`denominations`, buf)
        FfiConverterString.write(value.`gcashCounted`, buf)
        FfiConverterString.write(value.`remark`, buf)
    }
}
