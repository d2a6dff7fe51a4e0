/*
 * Converts a SettingsMachineForm to and from a byte buffer. It handles an optional machine id,
 * title, required note, a list of SettingsItem fields, a list of SettingsError entries and the
 * submit text, in that order for read, write and allocationSize alike.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsMachineForm: FfiConverterRustBuffer<SettingsMachineForm> {
    override fun read(buf: ByteBuffer): SettingsMachineForm {
        // machineId may be null, so FfiConverterOptionalLong encodes and decodes it in place of a
        // plain Long.
        return SettingsMachineForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsItem.read(buf),
            FfiConverterSequenceTypeSettingsError.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsMachineForm) = (
            FfiConverterOptionalLong.allocationSize(value.`machineId`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`requiredNote`) +
            FfiConverterSequenceTypeSettingsItem.allocationSize(value.`fields`) +
            FfiConverterSequenceTypeSettingsError.allocationSize(value.`errors`) +
            FfiConverterString.allocationSize(value.`submit`)
    )

    override fun write(value: SettingsMachineForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.`machineId`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`requiredNote`, buf)
        // Each form field is a full SettingsItem, so the encoded form grows with every item and
        // with each item's nested options and choices.
        FfiConverterSequenceTypeSettingsItem.write(value.`fields`, buf)
        FfiConverterSequenceTypeSettingsError.write(value.`errors`, buf)
        FfiConverterString.write(value.`submit`, buf)
    }
}
