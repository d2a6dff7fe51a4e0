/*
 * Converts a nullable SettingsPage to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSettingsPage. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsPage: FfiConverterRustBuffer<SettingsPage?> {
    override fun read(buf: ByteBuffer): SettingsPage? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsPage.read(buf)
    }

    override fun allocationSize(value: SettingsPage?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 64-byte page needs 65 bytes.
            return 1UL + FfiConverterTypeSettingsPage.allocationSize(value)
        }
    }

    override fun write(value: SettingsPage?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsPage.write(value, buf)
        }
    }
}
