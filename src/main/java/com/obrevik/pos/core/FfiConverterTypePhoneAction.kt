/*
 * Encodes a PhoneAction as a 4-byte Int that is its ordinal plus one, so the first constant is
 * written as 1.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePhoneAction : FfiConverterRustBuffer<PhoneAction> {
    override fun read(buf: ByteBuffer) = try {
        // Incoming 0, negative, or past-the-end values index outside values() and are rethrown.
        PhoneAction.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: PhoneAction) = 4UL

    override fun write(value: PhoneAction, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
