/*
 * Converts a nullable SettingsMachineForm to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeSettingsMachineForm. allocationSize counts exactly the
 * bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSettingsMachineForm: FfiConverterRustBuffer<SettingsMachineForm?> {
    override fun read(buf: ByteBuffer): SettingsMachineForm? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSettingsMachineForm.read(buf)
    }

    override fun allocationSize(value: SettingsMachineForm?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 40-byte form needs 41 bytes.
            return 1UL + FfiConverterTypeSettingsMachineForm.allocationSize(value)
        }
    }

    override fun write(value: SettingsMachineForm?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSettingsMachineForm.write(value, buf)
        }
    }
}
