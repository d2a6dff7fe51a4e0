/*
 * Encodes a list of ClosedZRow values as an Int element count followed by each element's bytes,
 * and decodes that layout back in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeClosedZRow: FfiConverterRustBuffer<List<ClosedZRow>> {
    override fun read(buf: ByteBuffer): List<ClosedZRow> {
        val len = buf.getInt()
        return List<ClosedZRow>(len) {
            FfiConverterTypeClosedZRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ClosedZRow>): ULong {
        // The 4 bytes cover the Int count, so an empty list needs exactly 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeClosedZRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ClosedZRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeClosedZRow.write(it, buf)
        }
    }
}
