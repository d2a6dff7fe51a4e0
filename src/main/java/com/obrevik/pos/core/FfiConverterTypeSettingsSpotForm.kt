/*
 * Converts a SettingsSpotForm record to and from a byte buffer by passing each of its ten fields,
 * in one fixed order, to the converter for that field's type. read, allocationSize and write all
 * walk the fields in that same order. read passes its results straight to the constructor by
 * position, so these three methods must be changed together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSpotForm : FfiConverterRustBuffer<SettingsSpotForm> {
    /**
     * Arguments bind by position, so each read must match both the constructor's parameter order
     * and the write sequence below. With two Longs and seven Strings, a misordered read can still
     * compile while silently swapping values such as locationId and radius.
     */
    override fun read(buf: ByteBuffer): SettingsSpotForm = SettingsSpotForm(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsError.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsSpotForm): ULong = (
            FfiConverterLong.allocationSize(value.`locationId`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`lat`) +
            FfiConverterString.allocationSize(value.`lng`) +
            FfiConverterLong.allocationSize(value.`radius`) +
            FfiConverterString.allocationSize(value.`radiusLabel`) +
            FfiConverterString.allocationSize(value.`radiusHelp`) +
            FfiConverterSequenceTypeSettingsError.allocationSize(value.`errors`) +
            FfiConverterString.allocationSize(value.`submit`)
    )

    override fun write(value: SettingsSpotForm, buf: ByteBuffer) {
        FfiConverterLong.write(value.`locationId`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`lat`, buf)
        FfiConverterString.write(value.`lng`, buf)
        FfiConverterLong.write(value.`radius`, buf)
        FfiConverterString.write(value.`radiusLabel`, buf)
        FfiConverterString.write(value.`radiusHelp`, buf)
        FfiConverterSequenceTypeSettingsError.write(value.`errors`, buf)
        FfiConverterString.write(value.`submit`, buf)
    }
}
