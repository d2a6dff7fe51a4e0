/*
 * Converts a nullable SettingsSpotForm to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsSpotForm. allocationSize counts exactly the
 * bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsSpotForm: FfiConverterRustBuffer<SettingsSpotForm?> {
    override fun read(buf: ByteBuffer): SettingsSpotForm? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsSpotForm.read(buf)
    }

    override fun allocationSize(value: SettingsSpotForm?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, an 18-byte form needs 19 bytes.
            return 1UL + FfiConverterTypeSettingsSpotForm.allocationSize(value)
        }
    }

    override fun write(value: SettingsSpotForm?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsSpotForm.write(value, buf)
        }
    }
}
