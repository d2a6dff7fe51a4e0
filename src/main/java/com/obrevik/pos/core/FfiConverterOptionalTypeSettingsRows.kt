/*
 * Converts a nullable SettingsRows to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSettingsRows. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsRows: FfiConverterRustBuffer<SettingsRows?> {
    override fun read(buf: ByteBuffer): SettingsRows? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsRows.read(buf)
    }

    override fun allocationSize(value: SettingsRows?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 10-byte value needs 11 bytes.
            return 1UL + FfiConverterTypeSettingsRows.allocationSize(value)
        }
    }

    override fun write(value: SettingsRows?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsRows.write(value, buf)
        }
    }
}
