/*
 * Moves lists of PackChoice through a byte buffer as an Int count followed by the elements, each
 * handled by FfiConverterTypePackChoice in order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePackChoice: FfiConverterRustBuffer<List<PackChoice>> {
    override fun read(buf: ByteBuffer): List<PackChoice> {
        val len = buf.getInt()
        return List<PackChoice>(len) {
            FfiConverterTypePackChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<PackChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePackChoice.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PackChoice>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements follow; putInt throws
        // BufferOverflowException if fewer than 4 bytes remain.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePackChoice.write(it, buf)
        }
    }
}
