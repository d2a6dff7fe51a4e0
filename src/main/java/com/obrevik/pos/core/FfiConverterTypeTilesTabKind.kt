/*
 * Converts TilesTabKind enum values to and from a ByteBuffer as one four-byte int, so read and
 * write must use the same ordinal offset.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTilesTabKind : FfiConverterRustBuffer<TilesTabKind> {
    // Enum variants are encoded as 1-based ordinals
    override fun read(buf: ByteBuffer): TilesTabKind = try {
        // Zero, a negative number or a value above the variant count gives an index out of range,
        // which is rethrown as a RuntimeException.
        TilesTabKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TilesTabKind) = 4UL

    override fun write(value: TilesTabKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
