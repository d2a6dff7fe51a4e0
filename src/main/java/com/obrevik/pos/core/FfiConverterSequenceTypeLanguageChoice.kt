/*
 * Encodes a list of LanguageChoice as a 4-byte count and its elements in order, each through
 * FfiConverterTypeLanguageChoice, and decodes it the same way.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeLanguageChoice: FfiConverterRustBuffer<List<LanguageChoice>> {
    override fun read(buf: ByteBuffer): List<LanguageChoice> {
        val len = buf.getInt()
        return List<LanguageChoice>(len) {
            FfiConverterTypeLanguageChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<LanguageChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLanguageChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LanguageChoice>, buf: ByteBuffer) {
        // The count comes before the elements because read needs it to know how many elements to
        // build.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLanguageChoice.write(it, buf)
        }
    }
}
