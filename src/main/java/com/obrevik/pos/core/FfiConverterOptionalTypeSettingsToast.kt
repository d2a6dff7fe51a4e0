/*
 * Converts a nullable SettingsToast to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSettingsToast. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsToast: FfiConverterRustBuffer<SettingsToast?> {
    override fun read(buf: ByteBuffer): SettingsToast? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsToast.read(buf)
    }

    override fun allocationSize(value: SettingsToast?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 14-byte value needs 15 bytes.
            return 1UL + FfiConverterTypeSettingsToast.allocationSize(value)
        }
    }

    override fun write(value: SettingsToast?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsToast.write(value, buf)
        }
    }
}
