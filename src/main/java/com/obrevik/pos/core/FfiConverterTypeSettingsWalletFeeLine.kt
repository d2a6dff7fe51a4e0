/*
 * Moves a SettingsWalletFeeLine across a buffer as four values, in one fixed order shared by read,
 * allocationSize and write; allocationSize gives the total that write will need.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsWalletFeeLine: FfiConverterRustBuffer<SettingsWalletFeeLine> {
    override fun read(buf: ByteBuffer): SettingsWalletFeeLine {
        return SettingsWalletFeeLine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsFeeText.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsWalletFeeLine) = (
            FfiConverterLong.allocationSize(value.`walletId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterSequenceTypeSettingsFeeText.allocationSize(value.`services`) +
            FfiConverterString.allocationSize(value.`setTitle`)
    )

    override fun write(value: SettingsWalletFeeLine, buf: ByteBuffer) {
            FfiConverterLong.write(value.`walletId`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterSequenceTypeSettingsFeeText.write(value.`services`, buf)
            FfiConverterString.write(value.`setTitle`, buf)
    }
}
