/*
 * Encodes a ReceiptRule as a four-byte int holding its ordinal plus one.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceiptRule: FfiConverterRustBuffer<ReceiptRule> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 0 maps to index -1, and any value past the last constant is also out of range.
        // Either raises an exception that is rethrown as RuntimeException.
        ReceiptRule.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ReceiptRule) = 4UL

    override fun write(value: ReceiptRule, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
