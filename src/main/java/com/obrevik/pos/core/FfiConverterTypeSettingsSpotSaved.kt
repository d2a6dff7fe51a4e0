/*
 * Serializes SettingsSpotSaved as a Boolean followed by three optional values: toast, form and
 * page. read, allocationSize and write keep that order, so read can rebuild the record from the
 * buffer position alone.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSpotSaved : FfiConverterRustBuffer<SettingsSpotSaved> {
    override fun read(buf: ByteBuffer): SettingsSpotSaved = SettingsSpotSaved(
        FfiConverterBoolean.read(buf),
        FfiConverterOptionalTypeSettingsToast.read(buf),
        FfiConverterOptionalTypeSettingsSpotForm.read(buf),
        FfiConverterOptionalTypeSettingsPage.read(buf),
    )

    override fun allocationSize(value: SettingsSpotSaved): ULong = (
            FfiConverterBoolean.allocationSize(value.`saved`) +
            FfiConverterOptionalTypeSettingsToast.allocationSize(value.`toast`) +
            FfiConverterOptionalTypeSettingsSpotForm.allocationSize(value.`form`) +
            FfiConverterOptionalTypeSettingsPage.allocationSize(value.`page`)
    )

    /**
     * The form field goes through the optional wrapper around the spot-form converter, so its
     * nested fields follow that converter's order.
     */
    override fun write(value: SettingsSpotSaved, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`saved`, buf)
        FfiConverterOptionalTypeSettingsToast.write(value.`toast`, buf)
        FfiConverterOptionalTypeSettingsSpotForm.write(value.`form`, buf)
        FfiConverterOptionalTypeSettingsPage.write(value.`page`, buf)
    }
}
