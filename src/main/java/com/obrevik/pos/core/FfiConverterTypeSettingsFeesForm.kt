/*
 * Converts a SettingsFeesForm to and from a ByteBuffer: a walletId Long, several strings, a
 * feeEditable boolean, and two nested lists, services and errors. Each list is handed to its own
 * sequence converter, and the rest of the record is encoded inline around it. The read,
 * allocationSize and write methods walk the same eleven fields in the same order, so any change to
 * the record must be made in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsFeesForm: FfiConverterRustBuffer<SettingsFeesForm> {
    override fun read(buf: ByteBuffer): SettingsFeesForm {
        // walletId is read first as a Long, so the first constructor parameter must take that
        // Long; the other ten positional arguments must line up with the constructor in the same
        // way.
        return SettingsFeesForm(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsFeesService.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsError.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsFeesForm) = (
            FfiConverterLong.allocationSize(value.walletId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.lead) +
            FfiConverterString.allocationSize(value.alert) +
            FfiConverterSequenceTypeSettingsFeesService.allocationSize(value.services) +
            FfiConverterBoolean.allocationSize(value.feeEditable) +
            FfiConverterString.allocationSize(value.editableLabel) +
            FfiConverterString.allocationSize(value.editableHelp) +
            FfiConverterSequenceTypeSettingsError.allocationSize(value.errors) +
            FfiConverterString.allocationSize(value.submit)
    )

    override fun write(value: SettingsFeesForm, buf: ByteBuffer) {
            FfiConverterLong.write(value.walletId, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterString.write(value.lead, buf)
            FfiConverterString.write(value.alert, buf)
            // The whole services list is encoded between alert and feeEditable, and read expects
            // it at exactly this point in the stream.
            FfiConverterSequenceTypeSettingsFeesService.write(value.services, buf)
            FfiConverterBoolean.write(value.feeEditable, buf)
            FfiConverterString.write(value.editableLabel, buf)
            FfiConverterString.write(value.editableHelp, buf)
            FfiConverterSequenceTypeSettingsError.write(value.errors, buf)
            FfiConverterString.write(value.submit, buf)
    }
}
