/*
 * Converts a SettingsMachineSaved record to and from a ByteBuffer by handing each of its four
 * fields to that field's own converter in a fixed order. read, allocationSize and write must list
 * the fields in the same order, or every later field would be decoded from another field's bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsMachineSaved : FfiConverterRustBuffer<SettingsMachineSaved> {
    override fun read(buf: ByteBuffer): SettingsMachineSaved = SettingsMachineSaved(
        FfiConverterBoolean.read(buf),
        FfiConverterOptionalTypeSettingsToast.read(buf),
        FfiConverterOptionalTypeSettingsMachineForm.read(buf),
        FfiConverterOptionalTypeSettingsPage.read(buf),
    )

    /**
     * Adds the four field sizes so a buffer can be sized before write fills it.
     */
    override fun allocationSize(value: SettingsMachineSaved) = (
            FfiConverterBoolean.allocationSize(value.saved) +
            FfiConverterOptionalTypeSettingsToast.allocationSize(value.toast) +
            FfiConverterOptionalTypeSettingsMachineForm.allocationSize(value.form) +
            FfiConverterOptionalTypeSettingsPage.allocationSize(value.page)
    )

    override fun write(value: SettingsMachineSaved, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.saved, buf)
        FfiConverterOptionalTypeSettingsToast.write(value.toast, buf)
        FfiConverterOptionalTypeSettingsMachineForm.write(value.form, buf)
        FfiConverterOptionalTypeSettingsPage.write(value.page, buf)
    }
}
