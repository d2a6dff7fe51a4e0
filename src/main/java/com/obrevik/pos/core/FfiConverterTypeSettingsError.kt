/*
 * Converts a SettingsError, a field string followed by a message string, between its object form
 * and a ByteBuffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsError: FfiConverterRustBuffer<SettingsError> {
    override fun read(buf: ByteBuffer): SettingsError {
        // The first string read becomes the first constructor argument, which must be field, since
        // write puts field first.
        return SettingsError(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsError) = (
            FfiConverterString.allocationSize(value.field) +
            FfiConverterString.allocationSize(value.message)
    )

    override fun write(value: SettingsError, buf: ByteBuffer) {
            FfiConverterString.write(value.field, buf)
            FfiConverterString.write(value.message, buf)
    }
}
