/*
 * Serializes a List<FormError> as a 4-byte Int count, then each FormError via
 * FfiConverterTypeFormError, and read restores the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFormError: FfiConverterRustBuffer<List<FormError>> {
    override fun read(buf: ByteBuffer): List<FormError> {
        val len = buf.getInt()
        return List<FormError>(len) {
            FfiConverterTypeFormError.read(buf)
        }
    }

    override fun allocationSize(value: List<FormError>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFormError.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FormError>, buf: ByteBuffer) {
        // value.size is stored before the elements so that read knows how many FormError values to
        // decode from buf.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFormError.write(it, buf)
        }
    }
}
