/*
 * Converts a TapeLine to and from a ByteBuffer as five strings followed by one boolean. All three
 * methods walk the fields in one fixed order: kind, label, value, valueKey, valueSuffix,
 * notRecorded.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTapeLine : FfiConverterRustBuffer<TapeLine> {
    /**
     * Arguments are passed by position, so this works only while TapeLine's constructor lists its
     * parameters in the same order that write emits the fields. A mismatch between string fields
     * would compile and silently swap their values.
     */
    override fun read(buf: ByteBuffer): TapeLine {
        return TapeLine(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: TapeLine) = (
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`valueKey`) +
            FfiConverterString.allocationSize(value.`valueSuffix`) +
            FfiConverterBoolean.allocationSize(value.`notRecorded`)
    )

    override fun write(value: TapeLine, buf: ByteBuffer) {
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterString.write(value.`value`, buf)
        FfiConverterString.write(value.`valueKey`, buf)
        FfiConverterString.write(value.`valueSuffix`, buf)
        FfiConverterBoolean.write(value.`notRecorded`, buf)
    }
}
