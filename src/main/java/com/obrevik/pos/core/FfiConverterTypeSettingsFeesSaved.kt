/*
 * Converts a SettingsFeesSaved to and from a ByteBuffer as a saved boolean followed by toast, form
 * and page. Those three fields each go through their own Optional converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsFeesSaved: FfiConverterRustBuffer<SettingsFeesSaved> {
    override fun read(buf: ByteBuffer): SettingsFeesSaved {
        // Read order is saved, toast, form, page, matching write below; a mismatch would make
        // every later field decode from the wrong bytes.
        return SettingsFeesSaved(
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeSettingsToast.read(buf),
            FfiConverterOptionalTypeSettingsFeesForm.read(buf),
            FfiConverterOptionalTypeSettingsPage.read(buf),
        )
    }

    /**
     * The size is the sum of the boolean and the three Optional converters' sizes, with nothing
     * added for the record itself.
     */
    override fun allocationSize(value: SettingsFeesSaved) = (
            FfiConverterBoolean.allocationSize(value.saved) +
            FfiConverterOptionalTypeSettingsToast.allocationSize(value.toast) +
            FfiConverterOptionalTypeSettingsFeesForm.allocationSize(value.form) +
            FfiConverterOptionalTypeSettingsPage.allocationSize(value.page)
    )

    override fun write(value: SettingsFeesSaved, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.saved, buf)
            FfiConverterOptionalTypeSettingsToast.write(value.toast, buf)
            FfiConverterOptionalTypeSettingsFeesForm.write(value.form, buf)
            FfiConverterOptionalTypeSettingsPage.write(value.page, buf)
    }
}
