/*
 * Converts a SaleMode to and from a 4-byte integer in a ByteBuffer, numbering the constants from 1
 * rather than from 0.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSaleMode: FfiConverterRustBuffer<SaleMode> {
    override fun read(buf: ByteBuffer) = try {
        // A wire value of 1 gives the first constant, and 0 gives index -1. Any value outside
        // 1..values().size throws and is rethrown as a RuntimeException.
        SaleMode.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SaleMode) = 4UL

    override fun write(value: SaleMode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
