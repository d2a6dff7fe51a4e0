/*
 * Encodes and decodes a list of Choice values in a byte buffer as a 4-byte count, then each
 * element in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeChoice: FfiConverterRustBuffer<List<Choice>> {
    override fun read(buf: ByteBuffer): List<Choice> {
        val len = buf.getInt()
        // List builds elements by index from 0 upward, so elements come back in the order they
        // were written.
        return List<Choice>(len) {
            FfiConverterTypeChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<Choice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Choice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeChoice.write(it, buf)
        }
    }
}
