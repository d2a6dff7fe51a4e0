/*
 * Moves a list of AttributeTypeChoice through a byte buffer as a 4-byte Int count followed by each
 * element, in list order, via FfiConverterTypeAttributeTypeChoice; allocationSize must match what
 * write emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAttributeTypeChoice: FfiConverterRustBuffer<List<AttributeTypeChoice>> {
    override fun read(buf: ByteBuffer): List<AttributeTypeChoice> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeAttributeTypeChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<AttributeTypeChoice>): ULong {
        val sizeForLength = 4UL
        // Three elements of 8, 8 and 12 bytes sum to 28 here, giving 32 with the count.
        val sizeForItems = value.map { FfiConverterTypeAttributeTypeChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AttributeTypeChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeAttributeTypeChoice.write(it, buf)
        }
    }
}
