/*
 * Converts a nullable SettingsSpots to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSettingsSpots. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsSpots: FfiConverterRustBuffer<SettingsSpots?> {
    override fun read(buf: ByteBuffer): SettingsSpots? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsSpots.read(buf)
    }

    override fun allocationSize(value: SettingsSpots?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 32-byte value needs 33 bytes.
            return 1UL + FfiConverterTypeSettingsSpots.allocationSize(value)
        }
    }

    override fun write(value: SettingsSpots?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsSpots.write(value, buf)
        }
    }
}
