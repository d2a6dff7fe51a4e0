/*
 * Serializes MoneyStyle into a ByteBuffer and back by passing its three fields, in one fixed
 * order, to the string, unsigned-byte and boolean converters.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMoneyStyle: FfiConverterRustBuffer<MoneyStyle> {
    override fun read(buf: ByteBuffer): MoneyStyle {
        return MoneyStyle(
            FfiConverterString.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterBoolean.read(buf),
            )
    }

    override fun allocationSize(value: MoneyStyle) = (
            FfiConverterString.allocationSize(value.`symbol`) +
            FfiConverterUByte.allocationSize(value.`decimals`) +
            FfiConverterBoolean.allocationSize(value.`thousands`)
    )

    /**
     * Writes symbol, decimals and thousands in the same order read consumes them, and reordering
     * either side would put values in the wrong fields on decode.
     */
    override fun write(value: MoneyStyle, buf: ByteBuffer) {
            FfiConverterString.write(value.`symbol`, buf)
            FfiConverterUByte.write(value.`decimals`, buf)
            FfiConverterBoolean.write(value.`thousands`, buf)
    }
}
