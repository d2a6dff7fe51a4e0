/*
 * Maps each ReceivingMode to a four-byte Int holding its ordinal plus one, and maps it back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingMode: FfiConverterRustBuffer<ReceivingMode> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 gives the first constant. A stored 0, or anything past the last constant,
        // gives a bad index that is rethrown below.
        ReceivingMode.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ReceivingMode) = 4UL

    override fun write(value: ReceivingMode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
