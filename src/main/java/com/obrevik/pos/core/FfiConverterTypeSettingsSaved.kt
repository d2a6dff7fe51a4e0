/*
 * Converts a SettingsSaved result to and from a ByteBuffer as a saved flag, a toast, a list of
 * SettingsError values and an optional SettingsPage, in that order. Nested values are handed to
 * their own converters, so the byte layout of each part is decided there and only the ordering is
 * fixed here.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSaved : FfiConverterRustBuffer<SettingsSaved> {
    override fun read(buf: ByteBuffer) = SettingsSaved(
        FfiConverterBoolean.read(buf),
        FfiConverterTypeSettingsToast.read(buf),
        FfiConverterSequenceTypeSettingsError.read(buf),
        FfiConverterOptionalTypeSettingsPage.read(buf),
    )

    override fun allocationSize(value: SettingsSaved) = (
            FfiConverterBoolean.allocationSize(value.`saved`) +
            FfiConverterTypeSettingsToast.allocationSize(value.`toast`) +
            FfiConverterSequenceTypeSettingsError.allocationSize(value.`errors`) +
            FfiConverterOptionalTypeSettingsPage.allocationSize(value.`page`)
    )

    override fun write(value: SettingsSaved, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`saved`, buf)
        FfiConverterTypeSettingsToast.write(value.`toast`, buf)
        FfiConverterSequenceTypeSettingsError.write(value.`errors`, buf)
        FfiConverterOptionalTypeSettingsPage.write(value.`page`, buf)
    }
}
