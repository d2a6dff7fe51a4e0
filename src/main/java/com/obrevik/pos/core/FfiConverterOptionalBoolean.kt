/*
 * Wraps FfiConverterBoolean with a presence byte. read treats any non-zero tag as present, though
 * write emits only 0 or 1.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalBoolean: FfiConverterRustBuffer<kotlin.Boolean?> {
    override fun read(buf: ByteBuffer): kotlin.Boolean? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The tag byte has already been consumed, so this reads the next byte as the value.
        return FfiConverterBoolean.read(buf)
    }

    override fun allocationSize(value: kotlin.Boolean?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // Example: true takes 1 + 1 = 2 bytes (01 01), and null takes 1 byte (00).
            return 1UL + FfiConverterBoolean.allocationSize(value)
        }
    }

    override fun write(value: kotlin.Boolean?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterBoolean.write(value, buf)
        }
    }
}
