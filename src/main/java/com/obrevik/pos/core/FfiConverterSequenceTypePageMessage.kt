/*
 * Encodes and decodes lists of PageMessage as a 4-byte count plus the elements in order, with
 * FfiConverterTypePageMessage handling each element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePageMessage: FfiConverterRustBuffer<List<PageMessage>> {
    override fun read(buf: ByteBuffer): List<PageMessage> {
        // getInt consumes 4 bytes, and that value decides how many element reads follow, so the
        // count must match what write stored.
        val len = buf.getInt()
        return List<PageMessage>(len) {
            FfiConverterTypePageMessage.read(buf)
        }
    }

    override fun allocationSize(value: List<PageMessage>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePageMessage.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PageMessage>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePageMessage.write(it, buf)
        }
    }
}
