/*
 * Packs a List<FieldError> into a ByteBuffer as an Int count followed by the errors in order, and
 * unpacks it with the matching read.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFieldError: FfiConverterRustBuffer<List<FieldError>> {
    override fun read(buf: ByteBuffer): List<FieldError> {
        val len = buf.getInt()
        return List<FieldError>(len) {
            FfiConverterTypeFieldError.read(buf)
        }
    }

    override fun allocationSize(value: List<FieldError>): ULong {
        val sizeForLength = 4UL
        // An empty list gives an empty sum, so its size is just the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeFieldError.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FieldError>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFieldError.write(it, buf)
        }
    }
}
