/*
 * Writes a list of ListFilter as an int count and then each filter, and reads that layout back,
 * delegating every element to FfiConverterTypeListFilter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeListFilter: FfiConverterRustBuffer<List<ListFilter>> {
    override fun read(buf: ByteBuffer): List<ListFilter> {
        // The count must be read first, because it fixes how many filters are then pulled from the
        // buffer.
        val len = buf.getInt()
        return List<ListFilter>(len) {
            FfiConverterTypeListFilter.read(buf)
        }
    }

    override fun allocationSize(value: List<ListFilter>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeListFilter.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ListFilter>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeListFilter.write(it, buf)
        }
    }
}
