/*
 * Serializes a SettingsRows record into a ByteBuffer and rebuilds it from one, field after field,
 * with no tags written between them by this code. Eleven fields go in a fixed order: three
 * strings, two booleans, a string, a sequence of SettingsRow, three strings and a long. Since
 * nothing here marks where a field ends, read must consume exactly what write produced, and
 * allocationSize must add up the same fields so a buffer sized from it holds the whole write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsRows : FfiConverterRustBuffer<SettingsRows> {
    /**
     * Arguments are positional, so this read order must line up with the SettingsRows constructor
     * parameters as well as with write below.
     */
    override fun read(buf: ByteBuffer) = SettingsRows(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsRow.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
    )

    override fun allocationSize(value: SettingsRows) = (
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`enabledKey`) +
            FfiConverterString.allocationSize(value.`enabledLabel`) +
            FfiConverterBoolean.allocationSize(value.`enabled`) +
            FfiConverterBoolean.allocationSize(value.`editable`) +
            FfiConverterString.allocationSize(value.`rowWord`) +
            FfiConverterSequenceTypeSettingsRow.allocationSize(value.`rows`) +
            FfiConverterString.allocationSize(value.`add`) +
            FfiConverterString.allocationSize(value.`remove`) +
            FfiConverterString.allocationSize(value.`archive`) +
            FfiConverterLong.allocationSize(value.`maxLength`)
    )

    override fun write(value: SettingsRows, buf: ByteBuffer) {
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterString.write(value.`enabledKey`, buf)
        FfiConverterString.write(value.`enabledLabel`, buf)
        FfiConverterBoolean.write(value.`enabled`, buf)
        FfiConverterBoolean.write(value.`editable`, buf)
        FfiConverterString.write(value.`rowWord`, buf)
        FfiConverterSequenceTypeSettingsRow.write(value.`rows`, buf)
        FfiConverterString.write(value.`add`, buf)
        FfiConverterString.write(value.`remove`, buf)
        FfiConverterString.write(value.`archive`, buf)
        FfiConverterLong.write(value.`maxLength`, buf)
    }
}
