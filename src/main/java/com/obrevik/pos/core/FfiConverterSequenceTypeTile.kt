/*
 * Converts a list of Tile values to and from a ByteBuffer as a 4-byte count followed by each
 * element, with FfiConverterTypeTile handling every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTile : FfiConverterRustBuffer<List<Tile>> {
    override fun read(buf: ByteBuffer): List<Tile> {
        val len = buf.getInt()
        return List<Tile>(len) {
            FfiConverterTypeTile.read(buf)
        }
    }

    override fun allocationSize(value: List<Tile>): ULong {
        val sizeForLength = 4UL
        // For an empty list this sum is zero, so the total is just the 4-byte count.
        val sizeForItems = value.map { item -> FfiConverterTypeTile.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Tile>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTile.write(it, buf)
        }
    }
}
