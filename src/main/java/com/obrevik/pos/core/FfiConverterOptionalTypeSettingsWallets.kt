/*
 * Converts a nullable SettingsWallets to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsWallets. allocationSize counts exactly the bytes
 * that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsWallets: FfiConverterRustBuffer<SettingsWallets?> {
    override fun read(buf: ByteBuffer): SettingsWallets? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsWallets.read(buf)
    }

    override fun allocationSize(value: SettingsWallets?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 36-byte value needs 37 bytes.
            return 1UL + FfiConverterTypeSettingsWallets.allocationSize(value)
        }
    }

    override fun write(value: SettingsWallets?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsWallets.write(value, buf)
        }
    }
}
