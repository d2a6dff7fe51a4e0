/*
 * Serializes lists of BirFormLink for the Rust buffer: write puts the element count as an Int,
 * then each link; read takes the count and decodes that many links in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeBirFormLink: FfiConverterRustBuffer<List<BirFormLink>> {
    override fun read(buf: ByteBuffer): List<BirFormLink> {
        // A negative count makes List throw IllegalArgumentException.
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeBirFormLink.read(buf)
        }
    }

    override fun allocationSize(value: List<BirFormLink>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeBirFormLink.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<BirFormLink>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeBirFormLink.write(it, buf)
        }
    }
}
