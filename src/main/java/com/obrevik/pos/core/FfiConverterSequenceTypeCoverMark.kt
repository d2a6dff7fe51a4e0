/*
 * Reads and writes a list of CoverMark values as a 4-byte element count and then each element's
 * encoding, passing per-element work to FfiConverterTypeCoverMark.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeCoverMark: FfiConverterRustBuffer<List<CoverMark>> {
    override fun read(buf: ByteBuffer): List<CoverMark> {
        val len = buf.getInt()
        return List<CoverMark>(len) {
            FfiConverterTypeCoverMark.read(buf)
        }
    }

    override fun allocationSize(value: List<CoverMark>): ULong {
        val sizeForLength = 4UL
        // Example: three elements of 10 bytes each give 4 + 30 = 34 bytes.
        val sizeForItems = value.map { FfiConverterTypeCoverMark.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CoverMark>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCoverMark.write(it, buf)
        }
    }
}
