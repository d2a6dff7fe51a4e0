/*
 * Encodes a SettingsInfoLine as three strings (label, value and state) and decodes it from the
 * same three strings; allocationSize is the sum of their encoded sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsInfoLine: FfiConverterRustBuffer<SettingsInfoLine> {
    /**
     * Each read advances the buffer, so the fields must be taken in the order write emits them.
     */
    override fun read(buf: ByteBuffer): SettingsInfoLine {
        return SettingsInfoLine(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsInfoLine) = (
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`state`)
    )

    override fun write(value: SettingsInfoLine, buf: ByteBuffer) {
        FfiConverterString.write(value.`label`, buf)
        FfiConverterString.write(value.`value`, buf)
        FfiConverterString.write(value.`state`, buf)
    }
}
