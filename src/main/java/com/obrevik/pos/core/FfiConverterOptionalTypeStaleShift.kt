/*
 * Converts a nullable StaleShift to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeStaleShift. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeStaleShift: FfiConverterRustBuffer<StaleShift?> {
    override fun read(buf: ByteBuffer): StaleShift? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeStaleShift.read(buf)
    }

    override fun allocationSize(value: StaleShift?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 15-byte value needs 16 bytes.
            return 1UL + FfiConverterTypeStaleShift.allocationSize(value)
        }
    }

    override fun write(value: StaleShift?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeStaleShift.write(value, buf)
        }
    }
}
