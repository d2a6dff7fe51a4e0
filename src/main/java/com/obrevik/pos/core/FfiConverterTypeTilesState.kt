/*
 * Encodes a TilesState as a four-byte Int. read subtracts one before indexing values(), so a
 * stored zero, or any number above the constant count, raises a RuntimeException.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTilesState: FfiConverterRustBuffer<TilesState> {
    // Variants are encoded as 1-based ordinals.
    override fun read(buf: java.nio.ByteBuffer) = try {
        TilesState.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TilesState) = 4UL

    override fun write(value: TilesState, buf: java.nio.ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
