/*
 * Stores a RegisterLayout as a four-byte Int equal to its ordinal plus one, so reordering the enum
 * constants changes the stored numbers.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterLayout: FfiConverterRustBuffer<RegisterLayout> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 maps to values()[0]. A 0, or a number past the last constant, throws an
        // exception.
        RegisterLayout.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: RegisterLayout) = 4UL

    override fun write(value: RegisterLayout, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
