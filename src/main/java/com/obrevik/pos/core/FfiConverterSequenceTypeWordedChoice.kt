/*
 * Carries lists of WordedChoice across the Rust buffer, with FfiConverterTypeWordedChoice handling
 * each element in read, allocationSize and write alike.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeWordedChoice: FfiConverterRustBuffer<List<WordedChoice>> {
    override fun read(buf: ByteBuffer): List<WordedChoice> {
        // The count is a signed Int; a negative value makes the List constructor throw instead of
        // reading any items.
        val len = buf.getInt()
        return List<WordedChoice>(len) {
            FfiConverterTypeWordedChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<WordedChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWordedChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WordedChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeWordedChoice.write(it, buf)
        }
    }
}
