/*
 * Converts a nullable SettingsMachines to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsMachines. allocationSize counts exactly the
 * bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsMachines: FfiConverterRustBuffer<SettingsMachines?> {
    override fun read(buf: ByteBuffer): SettingsMachines? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsMachines.read(buf)
    }

    override fun allocationSize(value: SettingsMachines?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 50-byte value needs 51 bytes.
            return 1UL + FfiConverterTypeSettingsMachines.allocationSize(value)
        }
    }

    override fun write(value: SettingsMachines?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsMachines.write(value, buf)
        }
    }
}
