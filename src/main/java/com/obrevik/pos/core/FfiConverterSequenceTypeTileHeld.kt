/*
 * Serializes a list of TileHeld as a count-prefixed run of elements, each encoded by
 * FfiConverterTypeTileHeld, with reading and writing in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTileHeld : FfiConverterRustBuffer<List<TileHeld>> {
    override fun read(buf: ByteBuffer): List<TileHeld> {
        val len = buf.getInt()
        return List<TileHeld>(len) {
            FfiConverterTypeTileHeld.read(buf)
        }
    }

    override fun allocationSize(value: List<TileHeld>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { item -> FfiConverterTypeTileHeld.allocationSize(item) }.sum()
        // Example: elements of 10 and 6 bytes give 4 + 10 + 6 = 20 bytes.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TileHeld>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTileHeld.write(it, buf)
        }
    }
}
