/*
 * Reads and writes a list of TilesTab as a 4-byte length, then the elements in list order, each
 * through FfiConverterTypeTilesTab.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTilesTab : FfiConverterRustBuffer<List<TilesTab>> {
    override fun read(buf: ByteBuffer): List<TilesTab> {
        val len = buf.getInt()
        // Each lambda call consumes the next element from buf, so elements come out in the order
        // write put them in.
        return List<TilesTab>(len) {
            FfiConverterTypeTilesTab.read(buf)
        }
    }

    override fun allocationSize(value: List<TilesTab>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { item -> FfiConverterTypeTilesTab.allocationSize(item) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TilesTab>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTilesTab.write(it, buf)
        }
    }
}
