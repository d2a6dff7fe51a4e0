/*
 * Encodes a list of LineTaxRow into a byte buffer as a 4-byte element count followed by each row,
 * and decodes it back in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeLineTaxRow: FfiConverterRustBuffer<List<LineTaxRow>> {
    override fun read(buf: ByteBuffer): List<LineTaxRow> {
        val len = buf.getInt()
        return List<LineTaxRow>(len) {
            FfiConverterTypeLineTaxRow.read(buf)
        }
    }

    override fun allocationSize(value: List<LineTaxRow>): ULong {
        // The 4 bytes match the putInt count in write, so two rows of 10 and 6 bytes need 4 + 16 =
        // 20.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLineTaxRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LineTaxRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLineTaxRow.write(it, buf)
        }
    }
}
