/*
 * Converts a list of DraftRow values to and from a byte buffer: a 4-byte count, then each element
 * encoded by FfiConverterTypeDraftRow in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeDraftRow: FfiConverterRustBuffer<List<DraftRow>> {
    override fun read(buf: ByteBuffer): List<DraftRow> {
        val len = buf.getInt()
        // A negative count makes the List constructor throw, and each element read advances the
        // buffer position before the next one.
        return List<DraftRow>(len) {
            FfiConverterTypeDraftRow.read(buf)
        }
    }

    override fun allocationSize(value: List<DraftRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeDraftRow.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DraftRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDraftRow.write(it, buf)
        }
    }
}
