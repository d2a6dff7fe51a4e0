/*
 * Encodes a list of ReasonGroup as an Int element count, then the elements in order via
 * FfiConverterTypeReasonGroup. read rebuilds the list by decoding exactly that many elements.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReasonGroup: FfiConverterRustBuffer<List<ReasonGroup>> {
    override fun read(buf: ByteBuffer): List<ReasonGroup> {
        val len = buf.getInt()
        return List<ReasonGroup>(len) {
            FfiConverterTypeReasonGroup.read(buf)
        }
    }

    override fun allocationSize(value: List<ReasonGroup>): ULong {
        val sizeForLength = 4UL
        // Sums each element's own size, so variable-sized elements are counted exactly.
        val sizeForItems = value.sumOf { FfiConverterTypeReasonGroup.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReasonGroup>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReasonGroup.write(it, buf)
        }
    }
}
