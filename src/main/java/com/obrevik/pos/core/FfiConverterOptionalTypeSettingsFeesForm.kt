/*
 * Converts a nullable SettingsFeesForm to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsFeesForm. allocationSize counts exactly the
 * bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsFeesForm: FfiConverterRustBuffer<SettingsFeesForm?> {
    override fun read(buf: ByteBuffer): SettingsFeesForm? {
        // The tag byte is consumed first, leaving the buffer at the value. Any tag other than 0
        // means present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsFeesForm.read(buf)
    }

    override fun allocationSize(value: SettingsFeesForm?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 24-byte form needs 25 bytes.
            return 1UL + FfiConverterTypeSettingsFeesForm.allocationSize(value)
        }
    }

    override fun write(value: SettingsFeesForm?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsFeesForm.write(value, buf)
        }
    }
}
