/*
 * Encodes and decodes lists of WordPart as a 4-byte count followed by the parts in their list
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `WordPart` records. */
public object FfiConverterSequenceTypeWordPart: FfiConverterRustBuffer<List<WordPart>> {
    override fun read(buf: ByteBuffer): List<WordPart> {
        val len = buf.getInt()
        return List<WordPart>(len) {
            FfiConverterTypeWordPart.read(buf)
        }
    }

    /**
     * Must agree with write: 4 bytes for putInt plus exactly what FfiConverterTypeWordPart.write
     * emits per part, so three 6-byte parts give 22.
     */
    override fun allocationSize(value: List<WordPart>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWordPart.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WordPart>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWordPart.write(it, buf)
        }
    }
}
