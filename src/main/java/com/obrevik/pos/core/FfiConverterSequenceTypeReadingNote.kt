/*
 * Reads and writes a list of ReadingNote as an Int length prefix followed by the elements. Each
 * element is delegated to FfiConverterTypeReadingNote on the same buffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReadingNote: FfiConverterRustBuffer<List<ReadingNote>> {
    override fun read(buf: ByteBuffer): List<ReadingNote> {
        val len = buf.getInt()
        return List<ReadingNote>(len) {
            FfiConverterTypeReadingNote.read(buf)
        }
    }

    override fun allocationSize(value: List<ReadingNote>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeReadingNote.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReadingNote>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements follow; an empty list writes only
        // this 0.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReadingNote.write(it, buf)
        }
    }
}
