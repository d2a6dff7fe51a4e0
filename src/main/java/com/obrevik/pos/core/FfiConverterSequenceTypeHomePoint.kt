/*
 * Converts a list of HomePoint to and from a ByteBuffer as a 4-byte count followed by the
 * elements, each handled by FfiConverterTypeHomePoint.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomePoint: FfiConverterRustBuffer<List<HomePoint>> {
    override fun read(buf: ByteBuffer): List<HomePoint> {
        val len = buf.getInt()
        // Reads exactly len elements in sequence, leaving the buffer positioned after the last
        // one.
        return List<HomePoint>(len) {
            FfiConverterTypeHomePoint.read(buf)
        }
    }

    override fun allocationSize(value: List<HomePoint>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomePoint.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomePoint>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHomePoint.write(it, buf)
        }
    }
}
