/*
 * Converts a nullable StaleShiftCard to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeStaleShiftCard. allocationSize counts exactly the bytes
 * that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeStaleShiftCard: FfiConverterRustBuffer<StaleShiftCard?> {
    override fun read(buf: ByteBuffer): StaleShiftCard? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeStaleShiftCard.read(buf)
    }

    override fun allocationSize(value: StaleShiftCard?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 44-byte card needs 45 bytes.
            return 1UL + FfiConverterTypeStaleShiftCard.allocationSize(value)
        }
    }

    override fun write(value: StaleShiftCard?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeStaleShiftCard.write(value, buf)
        }
    }
}
