/*
 * Converts a nullable SettingsSwitch to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsSwitch. allocationSize counts exactly the bytes
 * that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsSwitch: FfiConverterRustBuffer<SettingsSwitch?> {
    override fun read(buf: ByteBuffer): SettingsSwitch? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsSwitch.read(buf)
    }

    override fun allocationSize(value: SettingsSwitch?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 6-byte value needs 7 bytes.
            return 1UL + FfiConverterTypeSettingsSwitch.allocationSize(value)
        }
    }

    override fun write(value: SettingsSwitch?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsSwitch.write(value, buf)
        }
    }
}
