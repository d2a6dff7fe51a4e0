/*
 * Reads and writes a list of SlipCountLine as a 32-bit count followed by each line encoded by
 * FfiConverterTypeSlipCountLine, keeping list order in both directions.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSlipCountLine: FfiConverterRustBuffer<List<SlipCountLine>> {
    override fun read(buf: ByteBuffer): List<SlipCountLine> {
        // The count is read first and then fixes how many element reads follow; a negative value
        // makes the List constructor throw IllegalArgumentException.
        val len = buf.getInt()
        return List<SlipCountLine>(len) {
            FfiConverterTypeSlipCountLine.read(buf)
        }
    }

    override fun allocationSize(value: List<SlipCountLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSlipCountLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SlipCountLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSlipCountLine.write(it, buf)
        }
    }
}
