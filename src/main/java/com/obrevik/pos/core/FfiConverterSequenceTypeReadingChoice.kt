/*
 * Converts a list of ReadingChoice to and from a buffer: first an Int count, then each element
 * encoded by FfiConverterTypeReadingChoice, advancing the shared buffer position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReadingChoice: FfiConverterRustBuffer<List<ReadingChoice>> {
    override fun read(buf: ByteBuffer): List<ReadingChoice> {
        val len = buf.getInt()
        return List<ReadingChoice>(len) {
            FfiConverterTypeReadingChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<ReadingChoice>): ULong {
        // Worked example: two elements of 10 bytes each give 4 + 20 = 24; an empty list gives 4.
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeReadingChoice.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReadingChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReadingChoice.write(it, buf)
        }
    }
}
