/*
 * Converts a SettingsItem, a record of twenty-two fields, to and from a byte buffer. read, write
 * and allocationSize all walk the same field list in the same order. The fields are mostly
 * strings, plus two booleans, two longs, two string lists, and option and meaning sequences that
 * their own converters handle. Adding, removing or reordering a field means changing all three
 * members the same way; otherwise every later field is decoded from the wrong bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsItem: FfiConverterRustBuffer<SettingsItem> {
    /**
     * Arguments are positional, so these twenty-two reads must line up with the constructor's
     * parameters and with write's order. Reading a Boolean where a String was written would
     * consume a different number of bytes and misplace every field after it.
     */
    override fun read(buf: ByteBuffer): SettingsItem {
        return SettingsItem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeSettingsOption.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeSettingsMeaning.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Returns the byte count write will produce for this item, including the full contents of
     * values, options, choices and lines. Its terms must therefore mirror write's calls one to
     * one.
     */
    override fun allocationSize(value: SettingsItem) = (
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterBoolean.allocationSize(value.`required`) +
            FfiConverterString.allocationSize(value.`help`) +
            FfiConverterString.allocationSize(value.`tip`) +
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterSequenceString.allocationSize(value.`values`) +
            FfiConverterSequenceTypeSettingsOption.allocationSize(value.`options`) +
            FfiConverterBoolean.allocationSize(value.`disabled`) +
            FfiConverterString.allocationSize(value.`placeholder`) +
            FfiConverterString.allocationSize(value.`prefix`) +
            FfiConverterString.allocationSize(value.`suffix`) +
            FfiConverterString.allocationSize(value.`min`) +
            FfiConverterString.allocationSize(value.`max`) +
            FfiConverterLong.allocationSize(value.`maxLength`) +
            FfiConverterSequenceTypeSettingsMeaning.allocationSize(value.`choices`) +
            FfiConverterString.allocationSize(value.`choicesNote`) +
            FfiConverterString.allocationSize(value.`shownWhen`) +
            FfiConverterSequenceString.allocationSize(value.`lines`) +
            FfiConverterString.allocationSize(value.`level`) +
            FfiConverterLong.allocationSize(value.`row`)
    )

    override fun write(value: SettingsItem, buf: ByteBuffer) {
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterString.write(value.`key`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterBoolean.write(value.`required`, buf)
        FfiConverterString.write(value.`help`, buf)
        FfiConverterString.write(value.`tip`, buf)
        FfiConverterString.write(value.`value`, buf)
        FfiConverterSequenceString.write(value.`values`, buf)
        FfiConverterSequenceTypeSettingsOption.write(value.`options`, buf)
        FfiConverterBoolean.write(value.`disabled`, buf)
        FfiConverterString.write(value.`placeholder`, buf)
        FfiConverterString.write(value.`prefix`, buf)
        FfiConverterString.write(value.`suffix`, buf)
        // min and max are carried as strings, while maxLength just below is a Long.
        FfiConverterString.write(value.`min`, buf)
        FfiConverterString.write(value.`max`, buf)
        FfiConverterLong.write(value.`maxLength`, buf)
        // choices is a list of SettingsMeaning with its own sequence converter, separate from
        // options, which uses SettingsOption.
        FfiConverterSequenceTypeSettingsMeaning.write(value.`choices`, buf)
        FfiConverterString.write(value.`choicesNote`, buf)
        FfiConverterString.write(value.`shownWhen`, buf)
        FfiConverterSequenceString.write(value.`lines`, buf)
        FfiConverterString.write(value.`level`, buf)
        // row is the last field, and the final Long read in read corresponds to it.
        FfiConverterLong.write(value.`row`, buf)
    }
}
