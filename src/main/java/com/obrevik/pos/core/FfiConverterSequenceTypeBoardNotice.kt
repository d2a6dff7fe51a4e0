/*
 * Reads and writes List<BoardNotice> in a byte buffer, count first as a 4-byte Int, then each
 * notice through FfiConverterTypeBoardNotice; the buffer position advances past every element
 * consumed.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeBoardNotice: FfiConverterRustBuffer<List<BoardNotice>> {
    override fun read(buf: ByteBuffer): List<BoardNotice> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeBoardNotice.read(buf)
        }
    }

    override fun allocationSize(value: List<BoardNotice>): ULong {
        // An empty list still costs these 4 bytes for its zero count.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeBoardNotice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<BoardNotice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeBoardNotice.write(it, buf)
        }
    }
}
