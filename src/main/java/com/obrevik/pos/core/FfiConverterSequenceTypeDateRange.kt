/*
 * Reads and writes a list of DateRange values in a byte buffer as a 4-byte count, then each range
 * in order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeDateRange: FfiConverterRustBuffer<List<DateRange>> {
    override fun read(buf: ByteBuffer): List<DateRange> {
        val len = buf.getInt()
        return List<DateRange>(len) {
            FfiConverterTypeDateRange.read(buf)
        }
    }

    override fun allocationSize(value: List<DateRange>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDateRange.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DateRange>, buf: ByteBuffer) {
        // value.size is written as a signed Int, matching the getInt that read uses to recover the
        // length.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDateRange.write(it, buf)
        }
    }
}
