/*
 * Converts a nullable Toast to and from a byte buffer, using a presence tag and delegating the
 * value to FfiConverterTypeToast. allocationSize counts exactly the bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeToast: FfiConverterRustBuffer<Toast?> {
    override fun read(buf: ByteBuffer): Toast? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeToast.read(buf)
    }

    override fun allocationSize(value: Toast?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 9-byte toast needs 10 bytes.
            return 1UL + FfiConverterTypeToast.allocationSize(value)
        }
    }

    override fun write(value: Toast?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeToast.write(value, buf)
        }
    }
}
