/*
 * Turns DraftLine lists into a counted sequence in the buffer and back again, relying on
 * FfiConverterTypeDraftLine for each line's bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDraftLine: FfiConverterRustBuffer<List<DraftLine>> {
    override fun read(buf: ByteBuffer): List<DraftLine> {
        val len = buf.getInt()
        return List<DraftLine>(len) {
            FfiConverterTypeDraftLine.read(buf)
        }
    }

    override fun allocationSize(value: List<DraftLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDraftLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DraftLine>, buf: ByteBuffer) {
        // The iteration order here fixes the order read restores, so lines come back in the order
        // they were written.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDraftLine.write(it, buf)
        }
    }
}
