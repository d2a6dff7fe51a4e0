/*
 * Converts a nullable SettingsWalletFees to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsWalletFees. allocationSize counts exactly the
 * bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsWalletFees: FfiConverterRustBuffer<SettingsWalletFees?> {
    override fun read(buf: ByteBuffer): SettingsWalletFees? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsWalletFees.read(buf)
    }

    override fun allocationSize(value: SettingsWalletFees?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 22-byte value needs 23 bytes.
            return 1UL + FfiConverterTypeSettingsWalletFees.allocationSize(value)
        }
    }

    override fun write(value: SettingsWalletFees?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsWalletFees.write(value, buf)
        }
    }
}
