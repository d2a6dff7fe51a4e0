/*
 * Writes lists of TapeLine into a ByteBuffer and reads them back as an Int count followed by each
 * line, with FfiConverterTypeTapeLine encoding every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTapeLine: FfiConverterRustBuffer<List<TapeLine>> {
    override fun read(buf: ByteBuffer): List<TapeLine> {
        val len = buf.getInt()
        return List<TapeLine>(len) {
            FfiConverterTypeTapeLine.read(buf)
        }
    }

    override fun allocationSize(value: List<TapeLine>): ULong {
        val sizeForLength = 4UL
        // An empty list gives 4, and three lines of 5 bytes each give 19.
        val sizeForItems = value.map { FfiConverterTypeTapeLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TapeLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTapeLine.write(it, buf)
        }
    }
}
