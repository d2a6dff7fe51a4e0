/*
 * Encodes a list of FreeExportChunk values as a 4-byte count followed by each element in list
 * order, and hands each element's bytes to FfiConverterTypeFreeExportChunk.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFreeExportChunk: FfiConverterRustBuffer<List<FreeExportChunk>> {
    override fun read(buf: ByteBuffer): List<FreeExportChunk> {
        // The count prefix tells read how many elements follow, and the elements are taken from
        // buf one after another in index order.
        val len = buf.getInt()
        return List<FreeExportChunk>(len) {
            FfiConverterTypeFreeExportChunk.read(buf)
        }
    }

    override fun allocationSize(value: List<FreeExportChunk>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFreeExportChunk.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FreeExportChunk>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFreeExportChunk.write(it, buf)
        }
    }
}
