/*
 * Converts lists of TabError to and from a ByteBuffer using a leading 4-byte Int count, then each
 * error encoded by FfiConverterTypeTabError.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTabError: FfiConverterRustBuffer<List<TabError>> {
    override fun read(buf: ByteBuffer): List<TabError> {
        val len = buf.getInt()
        return List<TabError>(len) {
            FfiConverterTypeTabError.read(buf)
        }
    }

    override fun allocationSize(value: List<TabError>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTabError.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TabError>, buf: ByteBuffer) {
        // putInt writes 4 bytes in the buffer's current byte order, the same order getInt uses in
        // read.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTabError.write(it, buf)
        }
    }
}
