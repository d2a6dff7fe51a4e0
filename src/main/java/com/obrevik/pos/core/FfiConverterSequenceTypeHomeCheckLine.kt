/*
 * Encodes and decodes lists of HomeCheckLine as a count-prefixed sequence, with each line's bytes
 * produced and consumed by FfiConverterTypeHomeCheckLine.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeCheckLine: FfiConverterRustBuffer<List<HomeCheckLine>> {
    override fun read(buf: ByteBuffer): List<HomeCheckLine> {
        val len = buf.getInt()
        return List<HomeCheckLine>(len) {
            FfiConverterTypeHomeCheckLine.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeCheckLine>): ULong {
        // The 4UL covers the int count that write puts first, so an empty list sizes to exactly 4
        // bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeCheckLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeCheckLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeHomeCheckLine.write(it, buf)
        }
    }
}
