/*
 * Converts a nullable SettingsChecks to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsChecks. allocationSize counts the same bytes
 * that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsChecks: FfiConverterRustBuffer<SettingsChecks?> {
    override fun read(buf: ByteBuffer): SettingsChecks? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsChecks.read(buf)
    }

    override fun allocationSize(value: SettingsChecks?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 16-byte value needs 17 bytes.
            return 1UL + FfiConverterTypeSettingsChecks.allocationSize(value)
        }
    }

    override fun write(value: SettingsChecks?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsChecks.write(value, buf)
        }
    }
}
