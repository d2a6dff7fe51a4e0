/*
 * Converts a SettingsField to and from a flat byte buffer. write emits key, value, the list flag
 * and values in a fixed order, and read decodes them in the same order. allocationSize adds up the
 * size of each field so a buffer can be sized before writing.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsField: FfiConverterRustBuffer<SettingsField> {
    /**
     * The decoded values go to the constructor by position, so their order must match the order
     * write emits them.
     */
    override fun read(buf: ByteBuffer): SettingsField {
        return SettingsField(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsField) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterBoolean.allocationSize(value.`list`) +
            FfiConverterSequenceString.allocationSize(value.`values`)
    )

    override fun write(value: SettingsField, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        FfiConverterString.write(value.`value`, buf)
        FfiConverterBoolean.write(value.`list`, buf)
        FfiConverterSequenceString.write(value.`values`, buf)
    }
}
