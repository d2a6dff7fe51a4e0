/*
 * Encodes a list of ShiftButton as a 4-byte element count followed by each element in list order,
 * with FfiConverterTypeShiftButton handling every element, so read consumes fields in the same
 * order write emits them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeShiftButton: FfiConverterRustBuffer<List<ShiftButton>> {
    override fun read(buf: ByteBuffer): List<ShiftButton> {
        val len = buf.getInt()
        return List<ShiftButton>(len) {
            FfiConverterTypeShiftButton.read(buf)
        }
    }

    override fun allocationSize(value: List<ShiftButton>): ULong {
        // The count always takes 4 bytes, so an empty list still reports a size of 4.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeShiftButton.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ShiftButton>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeShiftButton.write(it, buf)
        }
    }
}
