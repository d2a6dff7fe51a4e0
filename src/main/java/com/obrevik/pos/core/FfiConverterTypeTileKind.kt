/*
 * Encodes a TileKind as a four-byte Int. Because the value comes from the ordinal, reordering the
 * enum's constants changes what each stored number means.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTileKind: FfiConverterRustBuffer<TileKind> {
    // Variants are encoded as 1-based ordinals.
    override fun read(buf: java.nio.ByteBuffer) = try {
        // A stored 1 selects values()[0]. A stored 0 gives index -1, which lands in the catch
        // below, as does any value above the constant count.
        TileKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TileKind) = 4UL

    override fun write(value: TileKind, buf: java.nio.ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
