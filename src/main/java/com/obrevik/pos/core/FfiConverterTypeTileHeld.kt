/*
 * Encodes a TileHeld as its Long itemId followed by its held string. read, allocationSize and
 * write keep that same two-field order, which read relies on when it calls the constructor
 * positionally.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTileHeld: FfiConverterRustBuffer<TileHeld> {
    override fun read(buf: java.nio.ByteBuffer): TileHeld {
        return TileHeld(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TileHeld) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterString.allocationSize(value.held)
    )

    override fun write(value: TileHeld, buf: java.nio.ByteBuffer) {
        FfiConverterLong.write(value.itemId, buf)
        FfiConverterString.write(value.held, buf)
    }
}
