/*
 * Serializes a list of ReadingTape: an Int count, then every element through
 * FfiConverterTypeReadingTape in order. allocationSize reports the byte total write will produce.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReadingTape: FfiConverterRustBuffer<List<ReadingTape>> {
    override fun read(buf: ByteBuffer): List<ReadingTape> {
        // Each element read below consumes its own bytes, so decoding stays sequential.
        val len = buf.getInt()
        return List<ReadingTape>(len) {
            FfiConverterTypeReadingTape.read(buf)
        }
    }

    override fun allocationSize(value: List<ReadingTape>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeReadingTape.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReadingTape>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReadingTape.write(it, buf)
        }
    }
}
