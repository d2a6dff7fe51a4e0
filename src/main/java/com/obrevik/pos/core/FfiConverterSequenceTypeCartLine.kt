/*
 * Serializes List<CartLine> as a 4-byte count plus each line in order via
 * FfiConverterTypeCartLine.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCartLine: FfiConverterRustBuffer<List<CartLine>> {
    override fun read(buf: ByteBuffer): List<CartLine> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeCartLine.read(buf)
        }
    }

    override fun allocationSize(value: List<CartLine>): ULong {
        val sizeForLength = 4UL
        // Two lines of 20 bytes each make 40 here, so 44 bytes in all.
        val sizeForItems = value.map { FfiConverterTypeCartLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CartLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCartLine.write(it, buf)
        }
    }
}
