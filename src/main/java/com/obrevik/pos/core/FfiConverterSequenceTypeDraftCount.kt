/*
 * Handles DraftCount lists as a 4-byte length prefix followed by every DraftCount in sequence,
 * each serialised by its own converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDraftCount: FfiConverterRustBuffer<List<DraftCount>> {
    override fun read(buf: ByteBuffer): List<DraftCount> {
        val len = buf.getInt()
        // When len is zero, no element reads happen and an empty list comes back, with only the
        // prefix consumed.
        return List<DraftCount>(len) {
            FfiConverterTypeDraftCount.read(buf)
        }
    }

    override fun allocationSize(value: List<DraftCount>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDraftCount.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DraftCount>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDraftCount.write(it, buf)
        }
    }
}
