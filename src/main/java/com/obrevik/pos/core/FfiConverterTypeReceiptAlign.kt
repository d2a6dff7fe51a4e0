/*
 * Encodes a ReceiptAlign as a 4-byte int equal to its ordinal plus one, and read reverses this. An
 * int of 0, or one above the number of constants, falls outside values() and fails.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReceiptAlign: FfiConverterRustBuffer<ReceiptAlign> {
    override fun read(buf: ByteBuffer) = try {
        ReceiptAlign.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ReceiptAlign) = 4UL

    override fun write(value: ReceiptAlign, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
