/*
 * Reads and writes a list of KitItemChoice as an Int element count followed by the elements, each
 * handled by FfiConverterTypeKitItemChoice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKitItemChoice: FfiConverterRustBuffer<List<KitItemChoice>> {
    override fun read(buf: ByteBuffer): List<KitItemChoice> {
        val len = buf.getInt()
        return List<KitItemChoice>(len) {
            FfiConverterTypeKitItemChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<KitItemChoice>): ULong {
        val sizeForLength = 4UL
        // Sums each element's size on top of the 4-byte count that write puts with putInt.
        val sizeForItems = value.map { FfiConverterTypeKitItemChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KitItemChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeKitItemChoice.write(it, buf)
        }
    }
}
