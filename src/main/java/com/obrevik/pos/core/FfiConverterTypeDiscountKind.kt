/*
 * Sends a DiscountKind as a 4-byte Int equal to its ordinal plus one, so the first constant goes
 * out as 1.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDiscountKind: FfiConverterRustBuffer<DiscountKind> {
    override fun read(buf: ByteBuffer) = try {
        // read subtracts one to index values(); an Int of 0, or one beyond the number of
        // constants, falls out of range and is rethrown as RuntimeException.
        DiscountKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: DiscountKind) = 4UL

    override fun write(value: DiscountKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
