/*
 * Encodes a list of ShiftCard as a 4-byte count plus each card in order, with
 * FfiConverterTypeShiftCard doing each element and allocationSize predicting the bytes write will
 * emit.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeShiftCard: FfiConverterRustBuffer<List<ShiftCard>> {
    override fun read(buf: ByteBuffer): List<ShiftCard> {
        val len = buf.getInt()
        return List<ShiftCard>(len) {
            FfiConverterTypeShiftCard.read(buf)
        }
    }

    override fun allocationSize(value: List<ShiftCard>): ULong {
        val sizeForLength = 4UL
        // Summing the element sizes handles variable-length cards; for example, sizes 10 and 6
        // give 4 + 16 = 20 bytes.
        val sizeForItems = value.map { FfiConverterTypeShiftCard.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ShiftCard>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeShiftCard.write(it, buf)
        }
    }
}
